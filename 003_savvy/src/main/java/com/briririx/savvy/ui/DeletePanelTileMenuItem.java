/*
 * Menu command that removes a tile by calling deleteTile on the Panel it was built with, without
 * asking for confirmation.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.Panel;

public class DeletePanelTileMenuItem extends DMenuItem {
    private Panel panel;

    public DeletePanelTileMenuItem(Panel panel) {
        super(Toolbox.getString("MENU_PANEL_TILE_DELETE"));
        this.panel = panel;
    }

    @Override
    void perform() {
        panel.deleteTile();
    }
}
