/*
 * Menu entry with a fixed English label and the debug.gif icon that repaints the view of the
 * active frame's current document.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class RepaintFrontWindowMenuItem extends AbstractActionMenuItem {
  public RepaintFrontWindowMenuItem() {
    super("Repaint Front Window");
    setIcon(Toolbox.loadIcon("debug.gif"));
  }
  @Override
  void performAction() {
    WindowManager.getInstance().getActiveFrame().getCurrentDocument().getView().repaint();
  }
}
