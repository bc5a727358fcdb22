package com.briririx.savvy.ui;

import javax.swing.ListCellRenderer;

/**
 * A cell renderer that needs to know who is handling its events extends this interface
 */
public interface HandlerCellRenderer extends ListCellRenderer<Object>
{
/**
 * Set the handler that will provide selection info to us
 */
public void setHandler( ReorderableList h );
}
