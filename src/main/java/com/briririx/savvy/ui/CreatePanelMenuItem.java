/*
 * Applies a panel link of one renderer type to a cell at once, with no dialog, using the type's
 * name and icon for the menu entry.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;

public class CreatePanelMenuItem extends DMenuItem {

	private String name;
	private int page;
	private int row;
	private int col;
	private int type;

	/**
	 * The arguments come in row, then column order, which differs from the column, row order of
	 * the tile menu items.
	 */
	public CreatePanelMenuItem(String name, int page, int row, int col, int type) {
		super(PanelLinkTile.rendererName(type), PanelLinkTile.createIcon(type));
		this.name = name;
		this.page = page;
		this.row = row;
		this.col = col;
		this.type = type;
	}

	@Override
	void performAction() {
		LinkRendererDialog.applyLink(name, page, row, col, type);
	}

}
