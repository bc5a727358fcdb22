/*
 * Shows a dump of the device's user data in an info window, titled with the device's display name.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

@SuppressWarnings("serial")
public class DumpUserDataMenuItem extends DMenuItem {

	private Device device;

	public DumpUserDataMenuItem(Device device) {
		super("Dump User Data");
		this.device = device;
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void performAction() {
		InfoWindow.show(device.getDisplayName(), device.getUserData().dump());
	}

}
