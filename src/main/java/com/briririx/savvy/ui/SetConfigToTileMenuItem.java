package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.panel.PanelTile;

public class SetConfigToTileMenuItem extends DMenuItem {
	
	private OperatorPanel configuration;
	private PanelTile panel;

	public SetConfigToTileMenuItem(OperatorPanel configuration, PanelTile panel) {
		super(Toolbox.getString("MENU_SET_CONF_TO_TILE"));
		this.configuration = configuration;
		this.panel = panel;
	}

	/**
	 * Only marks the tile unlinked; the configuration field is never read in this class.
	 */
	@Override
	void performAction() {
		panel.markUnlinked();
	}
}
