package com.briririx.savvy.ui;

import javax.swing.table.AbstractTableModel;

/**
 * Truth table of a combo logic block: 64 rows, one per combination of the six inputs (in5 most
 * significant), and four editable outputs per row. Two rows are packed per byte, even rows in the
 * low nibble, with out3 as the nibble's top bit.
 */
class LogicTableModel extends AbstractTableModel {

	final LogicEditorDialog owner;
	final byte[] bytes;

	LogicTableModel(LogicEditorDialog owner, byte[] data) {
		this.owner = owner;
		bytes = new byte[32];
		if (data != null)
			System.arraycopy(data, 0, bytes, 0, Math.min(data.length, bytes.length));
	}

	public int getRowCount() {
		return 64;
	}

	// columns 0-5 are in5..in0, columns 6-9 are out3..out0
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int column) {
		return column < 6 ? owner.inputLabel(5 - column) : owner.outputLabel(9 - column);
	}

	@Override
	public Class getColumnClass(int column) {
		return column < 6 ? String.class : Boolean.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column >= 6;
	}

	public Object getValueAt(int row, int column) {
		if (column < 6)
			return (row & (1 << (5 - column))) != 0 ? "1" : "0";
		return Boolean.valueOf((nibble(row) & outputBit(column)) != 0);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		int n = nibble(row);
		n = ((Boolean) value).booleanValue() ? (n | outputBit(column)) : (n & ~outputBit(column));
		if (row % 2 == 0)
			bytes[row / 2] = (byte) ((bytes[row / 2] & 0xf0) | n);
		else
			bytes[row / 2] = (byte) ((bytes[row / 2] & 0x0f) | (n << 4));
		fireTableCellUpdated(row, column);
	}

	private int nibble(int row) {
		return row % 2 == 0 ? bytes[row / 2] & 0xf : (bytes[row / 2] & 0xf0) >> 4;
	}

	private static int outputBit(int column) {
		return 1 << (9 - column);
	}
}
