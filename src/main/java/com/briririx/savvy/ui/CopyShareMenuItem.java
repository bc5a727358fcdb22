/*
 * Copies the text label of the item's value to the system clipboard; the suffix picks which
 * localized menu text is shown.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * context menu item: records etc to clipboard
 */

class CopyShareMenuItem extends ConditionalMenuItem {
	
	public CopyShareMenuItem(CellStyle mc, Object obj, String suffix) {
		super(Toolbox.getString("MENU_SHARE_COPY" + suffix), mc, obj);
	}


	@Override
	void performAction() {

		// No clipboard owner is passed, so nothing is told when the contents are later replaced.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new StringSelection(source.label(value)), null);
	}


}
