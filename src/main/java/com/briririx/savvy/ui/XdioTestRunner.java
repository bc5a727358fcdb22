package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class XdioTestRunner implements Runnable {
	final XdioTestMenuItem owner;


	XdioTestRunner(XdioTestMenuItem owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			// Shows runXdioTest's result as the test output; errors go to an error dialog.
			InfoWindow.show("XDIO Test Results", 
					owner.device.runXdioTest());
		} catch (Exception e) {
			Toolbox.showError(e);
		}
	}    		 		
}
