/*
 * Wraps a single list item for drag and drop, offering only ReorderableList.localObjectFlavor.
 */
package com.briririx.savvy.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A transferable containing an item from a list. 
 */

class ListItemTransferable implements Transferable
{
	final ReorderableList owner;

	private Object m_item;

	public ListItemTransferable(ReorderableList owner, Object item)
	{ 
		super ();
		this.owner = owner;
		this.m_item = item;
	}

	/**
	 * Returns the stored item reference itself for the local-object flavor. Any other flavor
	 * throws UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException
	{
		if (isDataFlavorSupported(flavor))
			return this.m_item;
		else throw new UnsupportedFlavorException (flavor);
	}

	/**
	 * A flavor is supported only when it equals ReorderableList.localObjectFlavor.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
		{ return flavor.equals(ReorderableList.localObjectFlavor); }

	public DataFlavor[] getTransferDataFlavors()
		{ return ReorderableList.flavors; }
}
