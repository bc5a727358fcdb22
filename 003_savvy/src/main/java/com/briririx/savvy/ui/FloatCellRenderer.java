package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the value of the table's float column.
 */

class FloatCellRenderer extends DefaultTableCellRenderer {
				
				final PositionPointDialog owner;
				
				public FloatCellRenderer(PositionPointDialog outer) {
								owner = outer;
				}
				
				/**
				 * Formats through the parameter four IDs below, so the value shows in that
				 * parameter's units. Without it, the cell is blank.
				 */
				protected void setValue(Object value) {
								Parameter formatter = owner.parameter.device.getParameter(owner.parameter.id - 4);     // units format parameter descreptor precedes by four ID's
								if (formatter != null && value instanceof Float) {
												float floatValue = ((Float) value).floatValue();
												setText(formatter.formatValue(floatValue));
								}
								else {
												setText("");
								}
				}
}
