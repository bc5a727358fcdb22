package com.briririx.savvy.ui;

import javax.swing.ListCellRenderer;

/**
  An interface for ReorderableLists.  Provides back-pointer to list. 
 */
public interface ReorderableCellRenderer extends ListCellRenderer
{
	/**
	  Set back-pointer to list.
	 */
	public void setList(ReorderableList reorderableList); 
}
