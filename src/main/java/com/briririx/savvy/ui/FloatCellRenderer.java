package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import javax.swing.table.DefaultTableCellRenderer;

/** Converts float values in column two into text using the value
 * parameter that sits four places before the point parameter
 */
class FloatCellRenderer extends DefaultTableCellRenderer {

    final PositionPointDialog dialog;

    public FloatCellRenderer(PositionPointDialog arg)
    {
        dialog = arg;
    }

    /** Format Float values with the value parameter; anything else is shown empty.
     */
    protected void setValue( Object value )
    {
        // The value parameter is looked up on every paint, so changes to it show on the next
        // repaint.
        final Parameter param = dialog.parameter.device.getParameter(dialog.parameter.id-4);
        if ( param != null && value instanceof Float ) {
            setText( param.formatValue( ((Float) value).floatValue() ));
        }
        else {
            setText( "" );
        }
    }

}
