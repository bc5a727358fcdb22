/*
 * Opens the default mail program through a mailto URL whose body carries the item's label.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * context menu item: open email program with content of a record
 */

class EmailShareMenuItem extends ConditionalMenuItem {

	public EmailShareMenuItem(CellStyle style, Object item, String label) {
		super(Toolbox.getString("MENU_SHARE_EMAIL" + label), style, item);
	}

	@Override
	void performAction() throws IOException, URISyntaxException {
		
		StringBuilder cmd = new StringBuilder();
		cmd.append("mailto:bugs@vendor.example?");
		cmd.append("subject=Info&body=%5B");

		// The label goes through Toolbox.escapeChars with the URL escape set before it joins a
		// query string that already holds a fixed percent-encoded prefix.
		cmd.append(Toolbox.escapeChars(source.label(value), Toolbox.urlEscapeChars));
		Toolbox.browseUrl(cmd.toString());
	}


}
