/*
 * Menu entry with a fixed, unlocalized label and the edit.gif icon that reloads the front frame
 * returned by WindowManager.get().
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class ReloadFrontmostDvgMenuItem extends DMenuItem {
  public ReloadFrontmostDvgMenuItem() {
    super("Reload Frontmost DVG");
    setIcon(Toolbox.loadIcon("edit.gif"));
  }
  @Override
  void performAction() {
    WindowManager.get().getFrontFrame().reload();
  }
}
