package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PanelTile;

/**
 * A subclass of DMenuItem that will remove the password assigned to the specified
 * PanelTile.
 */

public class RemovePswdFromTileMenuItem extends DMenuItem {

    private OperatorPanel aux;
    private PanelTile tile;

    public RemovePswdFromTileMenuItem(OperatorPanel aux, PanelTile tile) {
        super(Toolbox.getString("MENU_REMOVE_PSWD_FROM_TILE"));
        this.aux = aux;
        this.tile = tile;
    }

    @Override
    void performAction() {
        // This calls the same clearState as RemoveConfFromTileMenuItem; aux is not used.
        tile.clearState();
    }

}
