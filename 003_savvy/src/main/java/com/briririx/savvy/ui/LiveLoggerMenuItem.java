package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

// Java Debugging ///////////////////////////////////////////////////////////////
/**
 * Debug menu item to open a 'live logger' window for a device.
 */
@SuppressWarnings("serial")
public class LiveLoggerMenuItem extends DMenuItem {
	
	private Device device;

	public LiveLoggerMenuItem(Device pDevice) {
		super("Live Logger");
		setIcon(Toolbox.getIcon("debug.gif"));
		device = pDevice;
	}

	@Override
	void perform() {
		// Opens a new window on every click, even for the same device.
		new LiveLoggerWindow(device);
	}
}
