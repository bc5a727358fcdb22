package com.briririx.savvy.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the output columns of the logic table as check boxes in the banded row colours.
 */
class BooleanCellRenderer extends JCheckBox implements TableCellRenderer {

	final LogicEditorDialog owner;

	BooleanCellRenderer(LogicEditorDialog owner) {
		this.owner = owner;
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setSelected(value != null && ((Boolean) value).booleanValue());
		setBackground(LogicEditorDialog.rowColor(row));
		setBorder(LogicEditorDialog.paddingBorder);
		return this;
	}
}
