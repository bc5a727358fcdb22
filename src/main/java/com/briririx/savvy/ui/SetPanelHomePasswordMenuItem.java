package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.awt.Toolkit;

public class SetPanelHomePasswordMenuItem extends DMenuItem {

	private Component owner;

	public SetPanelHomePasswordMenuItem(Component owner) {
		super(Toolbox.getString("TITLE_SET_PANEL_HOME_PASSWORD"), owner);
		this.owner = owner;
	}

	@Override
	void performAction() {
		// The stored value is encoded; the default is used when no preference has been saved yet.
		// One that does not decode counts as none, as the panel's own check takes it.
		String oldPassword = "";
		try {
			oldPassword = Capabilities.decodePassword(
					Toolbox.prefs.get("password-panel-home", "3wp8vdwn4zpgro"));
		} catch (IllegalArgumentException ex) {
			Toolbox.logException(ex);
		}
		String enteredOldPassword = "";
		// The existing password is asked for only when the stored one is not empty; if it is
		// empty, the blank entry already matches.
		if (!oldPassword.equals(enteredOldPassword)) {
			enteredOldPassword = PasswordDialog.promptPasswordTitled(owner, Toolbox.getString("TITLE_ENTER_EXISTING_PASSWORD"));
		}
		// Null means the dialog was cancelled, so nothing changes and there is no beep.
		if (enteredOldPassword != null) {
			if (enteredOldPassword.equals(oldPassword)) {
				String newPassword = PasswordDialog.promptPasswordDefault(owner, Toolbox.getString("TITLE_SET_PANEL_HOME_PASSWORD"));
				if (newPassword != null) {
					Toolbox.prefs.put("password-panel-home",
							Capabilities.encodePassword(newPassword));
				}
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	@Override
	void performAltAction() {
		// Shows the stored encoded form in upper case, not the decoded password.
		Toolbox.showReadOnlyField("Encoded operator panel Home password:",
				Toolbox.prefs.get("password-panel-home", "3wp8vdwn4zpgro").toUpperCase());
	}
}
