/*
 * Menu entry bound to one PanelLinkTile that makes the same clearLink call as the remove-device
 * entry; only the localized label differs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelLinkTile;

public class RemoveParameterFromTileMenuItem extends AbstractActionMenuItem {
  private PanelLinkTile panel;
  public RemoveParameterFromTileMenuItem(PanelLinkTile panel) {
    super(Toolbox.localize("MENU_REMOVE_PARAMETER_FROM_TILE"));
    this.panel = panel;
  }
  @Override
  void performAction() {
    panel.clearLink();
  }
}
