/*
 * Runnable that loads radio firmware from the given stream into the controller of its
 * LoadRadioFirmwareMenuItem, reporting through a one-step ProgressMonitor.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;
import java.util.Objects;

/**
 * Radio firmware loader, destined to run in its own thread.
 */
class RadioFirmwareLoadTask implements Runnable {
	final InputStream infile;
	final LoadRadioFirmwareMenuItem parent;

	RadioFirmwareLoadTask(LoadRadioFirmwareMenuItem pParent, InputStream pInputStream) {
		infile = pInputStream;
		parent = Objects.requireNonNull(pParent);
	}
	
	@Override
	public void run() {
		ProgressMonitor progress = null;
		try {
			progress = new ProgressMonitor(1, Toolbox.getString("LOADING_RADIO_FIRMWARE"));
			parent.controller.loadRadioFirmware(infile, progress, true);
		} catch (Exception e) {
			if (null != progress) progress.finish();
			Toolbox.handleException(e, parent.parent);
		}
	}
}
