package com.briririx.savvy.ui;

import javax.swing.ListModel;

/**
 * The ListModel interface extended with methods to facilitate notification of changes
 */
public interface UpdatableListModel extends ListModel
{
/**
 * Move the item o from index i0 to index i1 and notify listeners
 */
public void moveItem( int i0, int i1, Object o );
}
