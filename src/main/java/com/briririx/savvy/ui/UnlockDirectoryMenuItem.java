package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Directory;

import javax.swing.JFrame;

/**
 * context menu item: attempt unlock of all flagged devices in a directory
 */

public class UnlockDirectoryMenuItem extends DMenuItem {

	private JFrame frame;

	public UnlockDirectoryMenuItem(JFrame frame, boolean enabled) {
		super(Toolbox.getString("MENU_DIR_UNLOCK"));
		this.frame = frame;
		setEnabled(enabled);
	}

	@Override
	void performAction() {
		// A null password means the prompt was cancelled, so no broadcast is sent.
		String password = PasswordDialog.promptPassword(frame);
		if (null != password) {
			// The password is sent to every device in the directory.
			Directory.broadcastStatus(password);
		}
	}
}
