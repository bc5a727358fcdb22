package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelTile;

/**
 * A subclass of DMenuItem that will remove the device from the specified PanelTile.
 */

public class RemoveDeviceFromTileMenuItem extends DMenuItem {

    private PanelTile tile;

    public RemoveDeviceFromTileMenuItem(PanelTile tile) {
        super(Toolbox.getString("MENU_REMOVE_DEVICE_FROM_TILE"));
        this.tile = tile;
    }

    @Override
    void performAction() {
        // removeDevice is what detaches the device from the tile.
        tile.removeDevice();
    }

}
