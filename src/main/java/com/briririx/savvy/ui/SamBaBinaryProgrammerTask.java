/*
 * Runs on its own thread to write a raw binary image to a SAM-BA port through
 * Dwm7Device.programBootImage while a ProgressDialog is shown; SamBaFirmwareMenuItem builds it
 * from a file the user picks and starts the thread.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Dwm7Device;
import com.briririx.savvy.model.SambaPort;

/**
 * A task that sends a binary bin file to a dwM7 using SAM-BA.
 */

class SamBaBinaryProgrammerTask implements Runnable {

	final SamBaFirmwareMenuItem owner;
	final SambaPort device;
	final byte[] binCodeImage;

	SamBaBinaryProgrammerTask(SamBaFirmwareMenuItem owner, SambaPort device, byte[] binCodeImage) {
		this.owner = owner;
		this.device = device;
		this.binCodeImage = binCodeImage;
	}

	@Override
	public void run() {
		ProgressDialog progress = new ProgressDialog(1);
		try {
			Dwm7Device.programBootImage(device, binCodeImage, progress);
		} catch (Exception e) {
			Toolbox.showError(e);
		} finally {
			progress.finish();
		}
		// This message is reached after success or failure alike, because any Exception is caught
		// above and the dialog is finished in the finally block.
		Toolbox.showMessage("Turn off power for at least 10 seconds.");
	}
	
}
