/*
 * Builds a menu item whose label wraps a device name between two localized strings and, when
 * chosen, clears the tile's auxiliary assignment.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PanelTile;

/**
 * A subclass of DMenuItem that will remove the auxiliary assignment from the specified
 * PanelTile.
 */

public class RemoveAuxFromTileMenuItem extends DMenuItem {

    private OperatorPanel aux;
    private PanelTile tile;

    public RemoveAuxFromTileMenuItem(OperatorPanel aux, PanelTile tile, String deviceName) {
        // The label is the first string, then deviceName, then the second string, with no spacing
        // added between them.
        super(
            Toolbox.getString("MENU_REMOVE_AUX_FROM_TILE_1") +
            deviceName +
            Toolbox.getString("MENU_REMOVE_AUX_FROM_TILE_2")
        );
        this.aux = aux;
        this.tile = tile;
    }

    @Override
    void performAction() {
        tile.removeAux();
    }

}
