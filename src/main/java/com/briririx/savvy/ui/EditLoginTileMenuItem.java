/*
 * Opens the login tile dialog over the given frame to edit an existing panel tile.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.Frame;

public class EditLoginTileMenuItem extends DMenuItem {

	private Frame frame;
	private PanelTileD tile;

	public EditLoginTileMenuItem(PanelTileD tile, Frame frame) {
		super(Toolbox.getString("MENU_EDIT_LOGIN_TILE"));
		this.tile = tile;
		this.frame = frame;
	}

	@Override
	void performAction() {
		new com.briririx.savvy.panel.LoginTileDialog(frame, tile);
	}

}
