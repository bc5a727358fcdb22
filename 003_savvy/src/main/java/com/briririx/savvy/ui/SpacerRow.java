/*
 * White filler row at indentation 1 with no content and a large 400x2000 preferred size. It
 * refuses both drag and drop, startDrag returns null, and it never updates its appearance.
 */
package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class SpacerRow extends EntryPanel {

  SpacerRow(EditorController editor) {
	super(editor, null, 1, Color.WHITE);
  }

  @Override
  protected ArrayList getChildComponents() {
    return new ArrayList();
  }

  @Override
  public EntryPanel startDrag(DragGestureEvent e) {
	  return null;
  }

  
  @Override
  public Dimension getPreferredSize() {
    return new Dimension(400, 2000);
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
  
}
