/*
 * Runnable that flushes its owner's pending change events and logs any exception rather than
 * propagating it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class PendingChangesTask implements Runnable {
	
	final SerialFirmware owner;
	
	PendingChangesTask(SerialFirmware firmware) {
		owner = firmware;
	}
	
	@Override
	public void run() {
		try {
			owner.flushPendingChanges();
		} catch (Exception x) {
			Toolbox.logException(x);
		}
	}
}
