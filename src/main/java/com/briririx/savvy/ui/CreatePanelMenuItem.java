package com.briririx.savvy.ui;

import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;

/**
 * Menu item labelled and iconned by renderer type; it applies a panel link with the stored
 * geometry.
 */
public class CreatePanelMenuItem extends DMenuItem {

	private String name;
	private int x;
	private int y;
	private int width;
	private int type;

	public CreatePanelMenuItem(String name, int x, int y, int width, int type) {
		super(PanelLinkTile.rendererName(type), PanelLinkTile.createIcon(type));
		this.name = name;
		this.x = x;
		this.y = y;
		this.width = width;
		this.type = type;
	}

	@Override
	void performAction() {
		LinkRendererDialog.applyLink(name, x, y, width, type);
	}

}
