/*
 * Renders combo entries with the basic renderer but disables each cell whose value the owning
 * combo rejects.
 */
package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

class EnumerationRenderer extends BasicComboBoxRenderer {
	final EnumerationComboBox combo;
	public EnumerationRenderer(EnumerationComboBox combo) {
		super();
		this.combo = combo;
		setOpaque(true);
	}
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		Component c =
			super.getListCellRendererComponent(
				list,
				value,
				index,
				isSelected,
				cellHasFocus);
		// Acceptability is checked every time a cell is rendered, so changes in what the device
		// accepts show without rebuilding the list.
		c.setEnabled(combo.isAcceptable(value));
		return c;
	}
}
