package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;

/**
 * Menu item that opens the create background dialog for the panel, with the stored name, position
 * and type.
 */
public class CreateBackgroundMenuItem extends DMenuItem {

	private OperatorPanel background;
	private String name;
	private int x;
	private int y;
	private int type;

	public CreateBackgroundMenuItem(OperatorPanel background, String name, int x, int y,
			int type) {
		super(Toolbox.getString("MENU_CREATE_BACKGROUND"));
		this.background = background;
		this.name = name;
		this.x = x;
		this.y = y;
		this.type = type;
	}

	@Override
	void performAction() {
		new CreateBackgroundDialog(background, name, x, y, type);
	}

}
