package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Runnable that calls runIoCalibration on the item's device and shows the result in an InfoWindow,
 * reporting any exception through Toolbox.showError.
 */
class CalibrateRunner implements Runnable {
	
	final CalibrateIoMenuItem mi;
	CalibrateRunner(CalibrateIoMenuItem theItem) {
		mi = theItem;
	}
	
	@Override
	public void run() {
		try {
			InfoWindow.show("Calibrate I/O Results", mi.device.runIoCalibration());
		} catch (Exception e) {
			Toolbox.showError(e);
		}
	}
}
