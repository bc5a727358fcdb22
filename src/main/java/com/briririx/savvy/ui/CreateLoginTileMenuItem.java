package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.LoginTileDialog;

/**
 * Menu item that opens the login tile dialog to create a tile with the stored name, position and
 * type.
 */
public class CreateLoginTileMenuItem extends DMenuItem {

	private AbstractFrame parent;
	private String name;
	private int x;
	private int y;
	private int type;

	public CreateLoginTileMenuItem(AbstractFrame parent, String name, int x, int y,
			int type) {
		super(Toolbox.getString("MENU_CREATE_LOGIN_TILE"));
		this.parent = parent;
		this.name = name;
		this.x = x;
		this.y = y;
		this.type = type;
	}

	@Override
	void performAction() {
		new LoginTileDialog(parent, name, x, y, type);
	}

}
