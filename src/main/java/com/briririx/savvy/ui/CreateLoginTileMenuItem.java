package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.LoginTileDialog;

/**
 * Menu item that opens the login tile dialog to create a tile with the stored name, page and
 * cell.
 */
public class CreateLoginTileMenuItem extends DMenuItem {

	private AbstractFrame parent;
	private String name;
	private int page;
	private int col;
	private int row;

	public CreateLoginTileMenuItem(AbstractFrame parent, String name, int page, int col,
			int row) {
		super(Toolbox.getString("MENU_CREATE_LOGIN_TILE"));
		this.parent = parent;
		this.name = name;
		this.page = page;
		this.col = col;
		this.row = row;
	}

	@Override
	void performAction() {
		new LoginTileDialog(parent, name, page, col, row);
	}

}
