/*
 * Draws each entry of an EnumerationComboBox with the standard combo look, but disables any cell
 * whose value the owning box's isAcceptable refuses.
 */
package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Enables or disables each of our cells with reference to
 * the EnumerationComboBox's isAcceptable() method.
 */
class EnumerationComboBoxRenderer extends BasicComboBoxRenderer
{
    final EnumerationComboBox owner;

    public EnumerationComboBoxRenderer(EnumerationComboBox owner)
    {
	super();
	this.owner = owner;
	this.setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value,
						    int index, boolean isSelected, boolean cellHasFocus) 
    {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null value renders disabled, since isAcceptable returns false for null.
        c.setEnabled(owner.isAcceptable(value));
        return c;
    }
}
