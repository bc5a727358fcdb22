package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PanelTile;

public class SetConfigToTileMenuItem extends DMenuItem {
	
	private OperatorPanel operatorPanel;
	private PanelTile tile;

	public SetConfigToTileMenuItem(OperatorPanel operatorPanel, PanelTile tile) {
		super(Toolbox.getString("MENU_SET_CONF_TO_TILE"));
		this.operatorPanel = operatorPanel;
		this.tile = tile;
	}

	/**
	 * Only marks the tile unlinked; the operatorPanel field is never read in this class.
	 */
	@Override
	void performAction() {
		tile.markUnlinked();
	}
}
