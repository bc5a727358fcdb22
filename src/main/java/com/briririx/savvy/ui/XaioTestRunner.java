package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class XaioTestRunner implements Runnable {
	final boolean calibrate;
	final boolean lock;
	final XaioTestMenuItem owner;


	XaioTestRunner(XaioTestMenuItem owner, boolean calibrate, boolean lock) {
		this.owner = owner;
		this.calibrate = calibrate;
		this.lock = lock;
	}

	@Override
	public void run() {
		try {
			// Shows testAndCalibrateXaio's result with the calibrate and lock choices; any exception goes
			// to an error dialog.
			InfoWindow.show("XAIO Test Results", 
					owner.device.testAndCalibrateXaio(calibrate, lock));
		} catch (Exception e) {
			Toolbox.showError(e);
		}
	}    		 		
}
