/*
 * Shows the device firmware's object dump in an info window, titled with the device's display
 * name.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.UnsupportedEncodingException;

@SuppressWarnings("serial")
public class DumpObjectDataMenuItem extends DMenuItem {

	private Device device;

	public DumpObjectDataMenuItem(Device device) {
		super("Dump Object Data");
		this.device = device;
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void performAction()
			throws UnsupportedEncodingException, InterruptedException {
		String title = device.getDisplayName();
		// The call may throw UnsupportedEncodingException or InterruptedException, so
		// performAction declares both.
		String message = device.getFirmware2().getObjectDump(true);
		InfoWindow.show(title, message);
	}

}
