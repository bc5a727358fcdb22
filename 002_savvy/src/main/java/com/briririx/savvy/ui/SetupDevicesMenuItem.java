/*
 * Menu entry that starts a network scan through SetupNetworkDialog.scanNetwork; an IOException
 * from the scan propagates out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;

public class SetupDevicesMenuItem extends AbstractActionMenuItem {
  public SetupDevicesMenuItem() {
    super(Toolbox.localize("MENU_SETUP_DEVICES"));
  }
  @Override
  void performAction() throws IOException {
    SetupNetworkDialog.scanNetwork();
  }
}
