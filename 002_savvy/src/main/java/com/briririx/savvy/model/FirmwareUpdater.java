package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/** 
 * Thread that asynchronously synchronizes device interface
 * with device data.
 */
class FirmwareUpdater extends Thread {
	
	final Firmware30 owner;
	
	FirmwareUpdater(Firmware30 o) {
		owner = o;
		setName(o.device.getDisplayName() + " firmware updater");
		setPriority(Thread.NORM_PRIORITY - 2);
		setDaemon(true);
		start();
	}

	@Override
	public synchronized void run() {
		try {
			byte[] data = owner.eeprom;
			// Swaps in a new image first, so every comparison below sees the old snapshot against
			// the fresh one.
			owner.eeprom = owner.pollData();

			// Check device fields.
			if (owner.nameChanged(data))
				owner.device.fireEvent(new DeviceEvent(owner, 9));
			if (owner.passwordChanged(data))
				owner.device.fireEvent(new DeviceEvent(owner, 10));
			if (owner.groupChanged(data))
				owner.device.fireEvent(new DeviceEvent(owner, 11));

			// Check parameter and links.
			boolean changesDetected = false;
			for (int i = 0; i < owner.getChannelCount(); i++) {
				if (owner.outgoingChanged(i, data)) {
					changesDetected = true;
					// Both the old and the new entry are refreshed, so a link that was moved
					// updates the side it left as well as the side it now points to.
					HostEndpoint entry = owner.readOutgoing(data, i);
					if (entry != null)
						owner.refreshEntry(entry.kind);
					entry = owner.readOutgoing(owner.eeprom, i);
					if (entry != null)
						owner.refreshEntry(entry.kind);
				}
			}
			for (int i = 0; i < owner.getParameterCount(); i++) {
				if (owner.incomingChanged(i, data)) {
					changesDetected = true;
					Hop hop = owner.readIncoming(data, i);
					if (hop != null)
						owner.refreshEntry(hop.target);
					hop = owner.readIncoming(owner.eeprom, i);
					if (hop != null)
						owner.refreshEntry(hop.target);
				}
			}
			
			if (changesDetected)
				Connection.addParameterListener(new DeviceEvent(owner, 1));
		} catch (Exception e) {
			Toolbox.reportException(e);
		}
		
		// Cleared even after a failure, so a later acknowledgment can start a new updater.
		synchronized (owner.updateLock) {
			owner.updater = null;
		}
	}
}
