package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the input columns of the logic table, centered, in the banded row colours.
 */
class StringCellRenderer extends DefaultTableCellRenderer {

	final LogicEditorDialog owner;

	StringCellRenderer(LogicEditorDialog owner) {
		this.owner = owner;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		setBackground(LogicEditorDialog.rowColor(row));
		setBorder(LogicEditorDialog.paddingBorder);
		return this;
	}
}
