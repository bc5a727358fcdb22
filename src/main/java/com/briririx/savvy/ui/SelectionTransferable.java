package com.briririx.savvy.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Encapsulate a selection as a <code>Transferable</code>. This simple
 * <code>Transferable</code> provides only one data flavor,
 * ReorderableList.localObjectFlavor.
 *
 */
class SelectionTransferable implements Transferable {

/**
 * The <code>ReorderableList</code> that created this <code>Transferable</code>
 */
final ReorderableList handler;

/**
 * The data exposed by our <code>Transferable</code>
 */
private Object data;
/**
 * Create a new <code>Transferable</code>
 */
public SelectionTransferable( ReorderableList h, Object theData )
{
  handler = h;
  data = theData;
}
/**
 * Return our data or throw an UnsupportedFlavorException
 */
public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException
{
  // Only localObjectFlavor is served; any other flavor throws rather than returning null.
  if ( isDataFlavorSupported( flavor ) )
    return data;
  throw new UnsupportedFlavorException( flavor );
}
/**
 * Return true if we support localObjectFlavor
 */
public boolean isDataFlavorSupported( DataFlavor flavor )
{
  // Exact flavor equality is needed, so a matching MIME type with another representation class is
  // rejected.
  return flavor.equals( ReorderableList.localObjectFlavor );
}
/**
 * Return <code>ReorderableList.flavors</code>
 */
public DataFlavor[] getTransferDataFlavors()
{
  // This returns the shared static array itself, so a caller that changes it changes what every
  // transferable reports.
  return ReorderableList.flavors;
}

}//----------------------------------------------------------------------------------------
