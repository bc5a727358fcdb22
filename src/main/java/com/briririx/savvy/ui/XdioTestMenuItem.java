/*
 * Starts XdioTestRunner on a named background thread to run the device's XDIO test; the runner
 * reads device from this item and shows the results or the error itself.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

/**
 * drive this device through the XDIO test
 */
public class XdioTestMenuItem extends DMenuItem {

	Device device;
	
	public XdioTestMenuItem(Device device) {
		super("XDIO Test");
		this.device = device;
		setIcon(Toolbox.getIcon("factory.gif"));
	}

	@Override
	void performAction() {
		
		XdioTestRunner runner = new XdioTestRunner(this);
		Thread loaderThread = new Thread(runner);
		loaderThread.setName("XDIO Test runner");
		loaderThread.start();
	}
}
