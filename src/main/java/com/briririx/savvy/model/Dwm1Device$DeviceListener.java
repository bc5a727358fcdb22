package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/** 
 * Thread that asynchronously synchronizes device interface
 * with device data.
 */
class Dwm1Device$DeviceListener extends Thread {
	
	final Dwm1Device owner;
	
	Dwm1Device$DeviceListener(Dwm1Device o) {
		owner = o;
		setName(o.device.getDisplayName() + " firmware updater");
		setPriority(Thread.NORM_PRIORITY - 2);
		setDaemon(true);
		start();
	}

	@Override
	public synchronized void run() {
		try {
			byte[] data = owner.data;
			// Swaps in a new image first, so every comparison below sees the old snapshot against
			// the fresh one.
			owner.data = owner.pollStatus();

			// Check device fields.
			if (owner.nameChanged(data))
				owner.device.fireEvent(new DeviceEvent(owner, 9));
			if (owner.passwordChanged(data))
				owner.device.fireEvent(new DeviceEvent(owner, 10));
			if (owner.groupChanged(data))
				owner.device.fireEvent(new DeviceEvent(owner, 11));

			// Check parameter and links.
			boolean changesDetected = false;
			for (int i = 0; i < owner.getMaxPageCount(); i++) {
				if (owner.outgoingChanged(i, data)) {
					changesDetected = true;
					// Both the old and the new entry are refreshed, so a link that was moved
					// updates the side it left as well as the side it now points to.
					Route entry = owner.readOutgoing(data, i);
					if (entry != null)
						owner.notifyParameterOfConnectionChange(entry.parameter);
					entry = owner.readOutgoing(owner.data, i);
					if (entry != null)
						owner.notifyParameterOfConnectionChange(entry.parameter);
				}
			}
			for (int i = 0; i < owner.getMaxParamCount(); i++) {
				if (owner.incomingChanged(i, data)) {
					changesDetected = true;
					Link hop = owner.readIncoming(data, i);
					if (hop != null)
						owner.notifyParameterOfConnectionChange(hop.code);
					hop = owner.readIncoming(owner.data, i);
					if (hop != null)
						owner.notifyParameterOfConnectionChange(hop.code);
				}
			}
			
			if (changesDetected)
				Connection.fireEvent(new DeviceEvent(owner, 1));
		} catch (Exception e) {
			Toolbox.reportException(e);
		}
		
		// Cleared even after a failure, so a later acknowledgment can start a new updater.
		synchronized (owner.lock) {
			owner.listener = null;
		}
	}
}
