/*
 * Prompts for a password and tries to unlock the device; if it stays locked, one reserved input
 * shows the device's encoded password in a read-only field, another shows a fixed message, and any
 * other input beeps.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.awt.Toolkit;

/**
 * context menu item: attempt unlock
 */

public class UnlockDeviceMenuItem extends DMenuItem {
	
	private Component parent;
	private Device device;

	public UnlockDeviceMenuItem(Device device, Component parent) {
		super(Toolbox.getString("MENU_DEV_UNLOCK"), parent);
		this.device = device;
		this.parent = parent;
	}

	@Override
	void performAction() {
		String password = PasswordDialog.promptPassword(parent);

		// A null from the prompt skips the unlock attempt entirely.
		if (null != password) {
			device.unlock( password);
			// The reserved inputs are checked only after unlock left the device locked.
			if (device.isLocked()) {
				if (password.equals("-plugh-"))
					Toolbox.showReadOnlyField("Encoded password:", 
							Capabilities.encodePassword(
									device.getFirmware2().getPassword()).toUpperCase());
				else if (password.equals("xyzzy"))
					Toolbox.showMessage((Object) "Nothing happens");
				else
				Toolkit.getDefaultToolkit().beep();
			}
		}

	}

}
