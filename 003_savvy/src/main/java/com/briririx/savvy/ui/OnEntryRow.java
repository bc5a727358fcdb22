/*
 * Header row at indentation 0 with no instruction, showing the localized "ON_ENTRY" text in bold.
 * It cannot be dragged, and startDrag returns null.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.dnd.DragGestureEvent;
import java.util.ArrayList;

class OnEntryRow extends EntryPanel {

  OnEntryRow(EditorController editor) {
    super(editor, null, 0, ViewUtils.onEntryColor);
  }

  
  @Override
  protected ArrayList getChildComponents() {
    ArrayList list = new ArrayList();
    list.add(new BoldLabel(Toolbox.getString("ON_ENTRY")));
    return list;
  }
  
  @Override
  public boolean isDraggable() {
    return false;
  }
  

  @Override
  public EntryPanel startDrag(DragGestureEvent e) {
    return null;
  }
  
}
