package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PanelTile;

/**
 * A subclass of DMenuItem that will remove the configuration assigned to the specified
 * PanelTile.
 */

public class RemoveConfFromTileMenuItem extends DMenuItem {

    private OperatorPanel aux;
    private PanelTile tile;

    public RemoveConfFromTileMenuItem(OperatorPanel aux, PanelTile tile) {
        super(Toolbox.getString("MENU_REMOVE_CONF_FROM_TILE"));
        this.aux = aux;
        this.tile = tile;
    }

    @Override
    void performAction() {
        // This calls the same clearState as RemovePswdFromTileMenuItem; aux is not used.
        tile.clearState();
    }

}
