/*
 * Calls execute on the given firmware link and reports any exception to the progress listener; the
 * device is stored but run never reads it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class RunTask implements Runnable {

	final Firmware     link;
	final ProgressListener errorHandler;
	final Device       device;

	RunTask(Device device, Firmware link, ProgressListener l) {
		this.device       = device;
		this.link         = link;
		this.errorHandler = l;
	}

	@Override
	public void run() {
		try {
			link.execute();
		} catch (Exception x) {
			errorHandler.reportError(x);
		}
	}

}
