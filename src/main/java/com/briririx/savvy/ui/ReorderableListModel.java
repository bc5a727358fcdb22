package com.briririx.savvy.ui;

import javax.swing.ListModel;

/**
  An interface for move functionality on reorderable lists.
 */
public interface ReorderableListModel extends ListModel
{
	/**
	  Support move-option drag-n-drop of the item object between the specified
	  indexes.
	  @param draggedObject the item object moved.
	  @param dragIndex the index from which the item was dragged.  
	  @param dropIndex the index to which the item was moved.  
	 */
	public void moveItem(int dragIndex, int dropIndex, Object draggedObject);
}
