package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PanelTile;

/**
 * A subclass of DMenuItem that will remove the password assigned to the specified
 * PanelTile.
 */

public class RemovePswdFromTileMenuItem extends DMenuItem {

    private OperatorPanel operatorPanel;
    private PanelTile tile;

    public RemovePswdFromTileMenuItem(OperatorPanel operatorPanel, PanelTile tile) {
        super(Toolbox.getString("MENU_REMOVE_PSWD_FROM_TILE"));
        this.operatorPanel = operatorPanel;
        this.tile = tile;
    }

    @Override
    void performAction() {
        // This calls the same clearState as RemoveConfFromTileMenuItem; operatorPanel is not used.
        tile.clearState();
    }

}
