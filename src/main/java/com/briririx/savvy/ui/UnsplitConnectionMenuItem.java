package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ConnectionGraphic;

/**
 * context menu item: un-split connection wire
 */
public class UnsplitConnectionMenuItem extends DMenuItem {

	private ConnectionGraphic connection;

	public UnsplitConnectionMenuItem(ConnectionGraphic connection) {
		super(Toolbox.getString("MENU_UNSPLIT_CONN"));
		this.connection = connection;

	}

	@Override
	void performAction() {
		// Un-splitting is done by clearing the split flag on the connection graphic.
		connection.setSplit(false);
	}

}
