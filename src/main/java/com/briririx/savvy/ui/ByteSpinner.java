/*
 * Spinner that always installs SpinnerTextEditor, whatever its model, so its value can be typed.
 */
package com.briririx.savvy.ui;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

class ByteSpinner extends JSpinner
{

    protected ByteSpinner(SpinnerModel model)
    {
        super(model);
    }

    @Override
    protected JComponent createEditor(SpinnerModel model)
    {
        return new SpinnerTextEditor(this);
    }
}
