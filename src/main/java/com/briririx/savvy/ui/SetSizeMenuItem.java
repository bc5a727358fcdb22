package com.briririx.savvy.ui;

import com.briririx.savvy.connections.OperatorPanel;

/**
 * context menu item: set window size to a fixed value
 */
public class SetSizeMenuItem extends DMenuItem {
	
	OperatorPanel service;
	int width;
	int height;

	/**
	 * The label str is shown as given and is not looked up in the string table.
	 */
	public SetSizeMenuItem(OperatorPanel service, int w, int h, String str) {
		super(str);
		this.service = service;
		width = w;
		height = h;
	}

	@Override
	void performAction() {
		service.resizeWindow(width, height);
	}

}
