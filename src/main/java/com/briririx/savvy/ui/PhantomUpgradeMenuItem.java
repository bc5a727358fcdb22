/*
 * Menu item that edits a phantom device in ExistingPhantomDialog or opens the program's upgrade
 * dialog for a real one, with its label chosen by the same test.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import javax.swing.JFrame;

/**
 * context menu item: modify a phantom device, or upgrade a real one
 */

public class PhantomUpgradeMenuItem extends DMenuItem {
	
	private Device device;
	private JFrame frame;
	

	public PhantomUpgradeMenuItem(Device device, JFrame frame, boolean enabled) {
		super(Toolbox.getString(device.isPhantom() ? "MENU_MOD_PHANTOM" : "MENU_UPGRADE_DEV"), frame);
		this.device = device;
		this.frame = frame;
		// A phantom with neither an extended panel nor remote access is disabled whatever enabled
		// was passed.
		if (device.isPhantom() && (!device.hasExtendedPanel()) 
				&& (!device.hasRemoteAccess()))
			enabled = false;	
		setEnabled(enabled);

	}

	@Override
	void performAction() {
		if (device.isPhantom()) 
			new ExistingPhantomDialog(frame, device);
		else
			device.getProgram().showUpgradeDialog(frame);
	}

}
