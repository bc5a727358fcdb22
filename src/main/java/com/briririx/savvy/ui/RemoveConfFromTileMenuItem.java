package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PanelTile;

/**
 * A subclass of DMenuItem that will remove the configuration assigned to the specified
 * PanelTile.
 */

public class RemoveConfFromTileMenuItem extends DMenuItem {

    private OperatorPanel operatorPanel;
    private PanelTile tile;

    public RemoveConfFromTileMenuItem(OperatorPanel operatorPanel, PanelTile tile) {
        super(Toolbox.getString("MENU_REMOVE_CONF_FROM_TILE"));
        this.operatorPanel = operatorPanel;
        this.tile = tile;
    }

    @Override
    void performAction() {
        // This calls the same clearState as RemovePswdFromTileMenuItem; operatorPanel is not used.
        tile.clearState();
    }

}
