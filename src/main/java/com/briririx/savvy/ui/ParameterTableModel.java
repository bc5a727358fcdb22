/*
 * Table model that starts empty with DebugMonitor's column names, and only its first column is
 * editable. addEntry appends a name with two "?" placeholders and skips names starting with "#".
 */
package com.briririx.savvy.ui;

import javax.swing.table.DefaultTableModel;

class ParameterTableModel extends DefaultTableModel {

	final DebugMonitor owner;
	
	
    ParameterTableModel(DebugMonitor owner) {
    	super(DebugMonitor.COLUMN_NAMES,0);
		this.owner = owner;
    }
	

    public boolean isCellEditable(int row, int colIndex) {
        return colIndex == 0;
    }


    public void addEntry(String name) {
        if (!name.startsWith("#"))
        	addRow(new Object[] { name, "?", "?"} );
    }

}
