/*
 * Runs on a background thread started by SamBaFirmwareMenuItem.programFirmware and writes a
 * firmware image to a SAM-BA port while a ProgressDialog is shown. Failures are shown as an error,
 * the dialog is finished either way, and the power-off message follows in every case.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Dwm7Device;
import com.briririx.savvy.model.SambaPort;

/**
 * A task that sends firmware to a dwM7 using SAM-BA.
 */

class SamBaProgrammerTask implements Runnable {

	final SamBaFirmwareMenuItem owner;
	final SambaPort device;
	final byte[] firmware;

	SamBaProgrammerTask(SamBaFirmwareMenuItem owner, SambaPort device, byte[] firmware) {
		this.owner = owner;
		this.device = device;
		this.firmware = firmware;
	}

	@Override
	public void run() {
		ProgressDialog progress = new ProgressDialog(1);
		try {
			Dwm7Device.programBootImage(device, firmware, progress);
		} catch (Exception e) {
			Toolbox.showError(e);
		} finally {
			progress.finish();
		}
		Toolbox.showMessage("Turn off power for at least 10 seconds.");
	}
	
}
