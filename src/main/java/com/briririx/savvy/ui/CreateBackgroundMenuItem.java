package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;

/**
 * Menu item that opens the create background dialog for the panel, with the stored name, page
 * and cell.
 */
public class CreateBackgroundMenuItem extends DMenuItem {

	private OperatorPanel panel;
	private String name;
	private int page;
	private int col;
	private int row;

	public CreateBackgroundMenuItem(OperatorPanel panel, String name, int page, int col,
			int row) {
		super(Toolbox.getString("MENU_CREATE_BACKGROUND"));
		this.panel = panel;
		this.name = name;
		this.page = page;
		this.col = col;
		this.row = row;
	}

	@Override
	void performAction() {
		new CreateBackgroundDialog(panel, name, page, col, row);
	}

}
