/*
 * Puts a user note on the system clipboard, with the note serving as both the transferred content
 * and the clipboard owner.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserNote2;

import java.awt.Toolkit;

public class CopyUserNoteMenuItem extends DMenuItem {

	private UserNote2 userNote;

	public CopyUserNoteMenuItem(UserNote2 userNote) {
		super(Toolbox.getString("MENU_COPY_USERNOTE"));
		this.userNote = userNote;
	}

	@Override
	void performAction() {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(userNote,
				userNote);
	}

}
