package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.SelectionManager;

/**
 * Copies the selection dragged from another device into the editor's device at the drop point;
 * run later on the event thread, after the drop has been reported complete.
 */
class CopyDropTask implements Runnable {

  private final SfdEditor editor;
  private final Interactor item;
  private final double x;
  private final double y;

  CopyDropTask(SfdEditor editor, Interactor item, double x, double y) {
    this.editor = editor;
    this.item = item;
    this.x = x;
    this.y = y;
  }

  @Override
  public void run() {
    try {
      SelectionManager.moveSelectionTo(item, editor.userData, x, y, editor.pageIndex, false);
    }
    catch (Exception ex) {
      Toolbox.showError(ex);
    }
  }
}
