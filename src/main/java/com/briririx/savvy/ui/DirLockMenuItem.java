/*
 * Menu item whose action calls Directory.refreshAll; its enabled state is set once from the
 * constructor argument.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Directory;

public class DirLockMenuItem extends DMenuItem {

  public DirLockMenuItem(boolean enabled) {
    super(Toolbox.getString("MENU_DIR_LOCK"));
    this.setEnabled(enabled);
  }

  @Override
  void performAction() {
    Directory.refreshAll();
  }

}
