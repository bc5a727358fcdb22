/*
 * Menu entry that opens a DiscoverySetupDialog owned by the frame given at construction; no
 * reference to the dialog is kept.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class DirSetupDiscMenuItem extends DMenuItem {
  private AbstractFrame parentFrame;
  public DirSetupDiscMenuItem(AbstractFrame parentComponent) {
    super(Toolbox.localize("MENU_DIR_SETUP_DISC"));
    this.parentFrame = parentComponent;
  }
  @Override
  void performAction() {
    new DiscoverySetupDialog(parentFrame);
  }
}
