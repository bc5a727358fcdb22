package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class DirSetupDiscMenuItem extends DMenuItem {
  private AbstractFrame parentFrame;
  public DirSetupDiscMenuItem(AbstractFrame parent) {
    super(Toolbox.localize("MENU_DIR_SETUP_DISC"));
    this.parentFrame = parent;
  }
  @Override
  void performAction() {
    new DiscoverySetupDialog(parentFrame);
  }
}
