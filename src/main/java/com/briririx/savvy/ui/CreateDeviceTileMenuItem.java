package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;

/**
 * Menu item that opens the link renderer dialog offering the device renderer options.
 */
public class CreateDeviceTileMenuItem extends DMenuItem {

	private AbstractFrame parent;
	private String name;
	private int x;
	private int width;
	private int type;

	public CreateDeviceTileMenuItem(AbstractFrame parent, String name, int x, int width,
			int type) {
		super(Toolbox.getString("MENU_CREATE_DEV_TILE"));
		this.parent = parent;
		this.name = name;
		this.x = x;
		this.width = width;
		this.type = type;
	}

	@Override
	void performAction() {
		new LinkRendererDialog(parent, name, x, width, type,
				PanelLinkTile.deviceRendererOptions);
	}

}
