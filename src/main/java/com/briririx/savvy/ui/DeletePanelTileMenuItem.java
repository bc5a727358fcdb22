package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PanelTile;

/**
 * Menu item to delete the panel tile.
 */
public class DeletePanelTileMenuItem extends DMenuItem
{
	/** The tile to delete */
	private PanelTile tile;
	
	/**
     * Create a DeletePanelTileMenuItem context.
     */
    public DeletePanelTileMenuItem(PanelTile theTile)
    {
        super(Toolbox.getString("MENU_PANEL_TILE_DELETE"));
        tile = theTile;
    }

	@Override
	 void performAction() 
	 {
		// The tile removes itself; nothing else here is updated.
		tile.removeFromData();
	 }

}
