/*
 * Shows the report built by PanelData in an info window, with the title and menu text taken from
 * localized strings.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;

/**
 * Displays a report of the panel tile data
 */
public class ShowPanelTileDataMenuItem extends DMenuItem {
    public ShowPanelTileDataMenuItem() {
        super(Toolbox.getString("MENU_PANEL_TILE_DATA"));
    }

    @Override
    void performAction() {
        InfoWindow.show(Toolbox.getString("TITLE_PANEL_TILE_DATA"), PanelData.buildReport());
    }

}
