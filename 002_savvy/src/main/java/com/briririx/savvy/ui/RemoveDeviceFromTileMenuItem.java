/*
 * Menu entry bound to one PanelLinkTile at construction; choosing it calls clearLink on that tile
 * and does nothing else.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelLinkTile;

public class RemoveDeviceFromTileMenuItem extends AbstractActionMenuItem {
  private PanelLinkTile panel;
  public RemoveDeviceFromTileMenuItem(PanelLinkTile panel) {
    super(Toolbox.localize("MENU_REMOVE_DEVICE_FROM_TILE"));
    this.panel = panel;
  }
  @Override
  void performAction() {
    panel.clearLink();
  }
}
