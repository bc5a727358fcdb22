/*
 * Empty white row at indentation 1 with no instruction and no child components. It can be neither
 * dragged nor dropped on, startDrag returns null, and updateAppearance does nothing, so its look
 * never changes.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class PlaceholderRow extends EntryPanel {

  PlaceholderRow(EditorController editor) {
	super(editor, null, 1, Color.WHITE);
  }

  @Override
  protected ArrayList getChildComponents() {
	  return new ArrayList();
  }
  
  @Override
  public boolean isDraggable() {
    return false;
  }
  
  @Override
  public boolean isDroppable() {
    return false;
  }
  
  

  @Override
  protected void updateAppearance() {}

@Override
public EntryPanel startDrag(DragGestureEvent e) {
	return null;
}
  
}
