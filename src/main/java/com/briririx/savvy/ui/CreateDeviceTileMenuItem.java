/*
 * Opens the link renderer dialog with the device renderer options, for a tile at the given name,
 * page, column and row.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;

public class CreateDeviceTileMenuItem extends DMenuItem {

	private AbstractFrame parent;
	private String name;
	private int page;
	private int col;
	private int row;

	/**
	 * The arguments come in column, then row order, and are passed to the dialog in that same
	 * order.
	 */
	public CreateDeviceTileMenuItem(AbstractFrame parent, String name, int page, int col,
			int row) {
		super(Toolbox.getString("MENU_CREATE_DEV_TILE"));
		this.parent = parent;
		this.name = name;
		this.page = page;
		this.col = col;
		this.row = row;
	}

	@Override
	void performAction() {
		new LinkRendererDialog(parent, name, page, col, row,
				PanelLinkTile.deviceRendererOptions);
	}

}
