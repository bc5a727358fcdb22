package com.briririx.savvy.ui;

import javax.swing.table.DefaultTableModel;

/**
	A TableModel that is only editable in the first column.
*/

class FirstColumnEditTableModel extends DefaultTableModel {

	final RegisterTable owner;

	FirstColumnEditTableModel(RegisterTable owner) {
		super(RegisterTable.columnNames, 0);
		this.owner = owner;
	}

	/**
	 * Only column 0 can be edited, whatever the row.
	 */
	public boolean isCellEditable(int row, int column) {
		return (column == 0);
	}
}
