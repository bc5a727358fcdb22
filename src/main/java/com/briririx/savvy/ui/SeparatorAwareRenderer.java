/*
 * Draws null list entries as a popup-menu separator line and every other entry through the default
 * cell renderer.
 */
package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPopupMenu;

/**
 * <p>Subclass of DefaultListCellRenderer that returns a JPopupMenu.Separator
 * for null elements.</p>
 */
class SeparatorAwareRenderer extends DefaultListCellRenderer 
{
	public SeparatorAwareRenderer() 
	{
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,  int index, boolean isSelected, boolean cellHasFocus) 
	{
		if (value == null)
		{
			// A new separator is returned each call, leaving the shared renderer label unchanged
			// for the other rows.
			return new JPopupMenu.Separator(); 
		} else
		{
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus); 
		}
	}
}
