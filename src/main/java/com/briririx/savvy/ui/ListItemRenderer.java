package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.JList;

/**
 * Renders list cells. A PresetEntry is shown through owner.describeOp, and any other value by its
 * toString. Unselected rows take their background from owner.rowColor(index), while selected rows
 * keep the superclass's selection colors.
 */
public class ListItemRenderer extends DropIndicatorRenderer {
	public ListItemRenderer(CalculatorDialog owner) { this.owner=owner; }
	public Component getListCellRendererComponent(JList list, 
												  Object value, 
												  int index, 
												  boolean isSelected, 
												  boolean cellHasFocus) {	
		String displayVal;
		if (value instanceof PresetEntry) {
			PresetEntry op=(PresetEntry) value;
			displayVal=owner.describeOp(owner.parameter,op);
		} else {
			displayVal=value.toString();
		}
		Component c=super.getListCellRendererComponent(list,
													   displayVal,
													   index,
													   isSelected,
													   cellHasFocus);
		if (! isSelected) {
			c.setBackground(owner.rowColor(index));
		}

		return c;
	}

	final CalculatorDialog owner;
}
