package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelTile;

/**
 * A subclass of DMenuItem that will remove the parameter assigned to the specified
 * PanelTile.
 */

public class RemoveParameterFromTileMenuItem extends DMenuItem {

    private PanelTile tile;

    public RemoveParameterFromTileMenuItem(PanelTile tile) {
        super(Toolbox.getString("MENU_REMOVE_PARAMETER_FROM_TILE"));
        this.tile = tile;
    }

    @Override
    void performAction() {
        // Only the tile's value is cleared.
        tile.removeParameter();
    }

}
