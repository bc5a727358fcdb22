package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;
import java.util.Objects;

/**
 * Firmware loader, destined to run in its own thread.
 */
class FirmwareLoadTask implements Runnable {
	final InputStream infile;
	final LoadFirmwareMenuItem parent;

	/**
	 * @param pInputStream from which to load the firmware
	 */
	FirmwareLoadTask(LoadFirmwareMenuItem pParent, InputStream pInputStream) {
		infile = pInputStream;
		// The parent must not be null because run uses its controller and component; the stream
		// itself is not checked.
		parent = Objects.requireNonNull(pParent);
	}
	
	@Override
	public void run() {
		ProgressMonitor progress = null;
		try {
			progress = new ProgressMonitor(1, Toolbox.getString("LOADING_FIRMWARE"));
			parent.controller.loadFirmware(infile, progress, true, true);
		} catch (Exception e) {
			// The monitor is only closed here on failure; on success it is left to loadFirmware.
			if (null != progress) progress.finish();
			Toolbox.handleException(e, parent.parent);
		}
	}
}
