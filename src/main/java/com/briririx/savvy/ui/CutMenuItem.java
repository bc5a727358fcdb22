package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelTile;

/**
 * Show information about a panel tile
 */

public class CutMenuItem extends DMenuItem {

   private PanelTile tile;

   public CutMenuItem(PanelTile tile) {
      super(Toolbox.getString("MENU_PANEL_TILE_INFO"));
      this.tile = tile;
   }

   @Override
   void performAction() {
      // Shows the tile's describe2 text under the panel tile label.
      InfoWindow.show(Toolbox.getString("LABEL_PANEL_TILE"), tile.describe2());
   }
}
