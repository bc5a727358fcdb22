/*
 * Runs on its own thread, started by DeviceDiscoverer.discoverDelayed, and keeps asking one
 * address to identify itself until DeviceDirectory lists it or the attempts are used up. Each
 * attempt waits 1300 ms and then sends the request. The progress dialog is used only when it is
 * non-null and showProgress is true.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressDialog;

class DelayedDiscover implements Runnable {
	final ProgressDialog progress;
	final boolean showProgress;
	final int attempts;
	final DeviceAddress address;
	
	DelayedDiscover(
		ProgressDialog progress, 
		boolean showProgress, 
		int attempts, 
		DeviceAddress address
	) {
		this.progress = progress;
		this.showProgress = showProgress;
		this.attempts = attempts;
		this.address = address;
	}
	
	@Override
	public void run() {
		try {
			if (progress != null && showProgress) {
				progress.setMaximum(-1);
				progress.setStatus(
					Toolbox.getString("DELAYED_DISCOVERY")
				);
			}
			int i = 0;
			for (; i < attempts; i++) {
				if (! DeviceDirectory.contains(address)) {
					Thread.sleep(1300);
					DeviceDiscoverer.requestDevice(address);
				} else {
					if (progress != null && showProgress) 
						progress.finish();
					break;
				}
			}
			// i equals attempts only if the loop ended without break; an attempts value of zero or
			// less reaches this check at once.
			if (i == attempts && ! DeviceDirectory.contains(address)) {
				Toolbox.logMessage(
					"delayedDiscover did not"
				); 
			}
		} catch (Exception e) {
		} finally {
			if (progress != null && showProgress) 
				progress.finish();
		}
	}
}
