package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;

/** Menu item to show the panel tile data.
 */
public class PanelTileDataMenuItem extends DMenuItem
{

    public PanelTileDataMenuItem()
    {
	super(Toolbox.getString("MENU_PANEL_TILE_DATA"));
    }

    /**
     * Shows the panel tile data description under a localized title.
     */
    void performAction()
    {
	InfoWindow.show(Toolbox.getString("TITLE_PANEL_TILE_DATA"),
			PanelData.buildReport());
    }

}
