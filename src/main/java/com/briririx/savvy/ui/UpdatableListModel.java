package com.briririx.savvy.ui;

import javax.swing.ListModel;

/**
 * The ListModel interface extended with methods to facilitate notification of changes
 */
public interface UpdatableListModel extends ListModel
{
/**
 * Notify listeners of a change in the given range
 */
public void updateRange( int i0, int i1, Object o );
}
