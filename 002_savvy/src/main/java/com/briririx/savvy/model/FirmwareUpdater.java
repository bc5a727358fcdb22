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

/**
 * The updater of a Firmware1000 device: rereads the pages whose control byte changed and
 * schedules them for writing.
 */
static class PageUpdater
extends Thread
{
	private byte[] image;
	final Firmware1000 device;
	
	PageUpdater(Firmware1000 device,byte[] image)
	{
		super();
		this.device=device;
		this.image=image;
		setName(device.device.address+" firmware updater");
		// Runs at low priority as a daemon so it does not block shutdown; the constructor starts
		// the thread itself.
		setPriority(Thread.NORM_PRIORITY-2);
		setDaemon(true);
		start();
	}
	public void run()
	{
		try
		{
			byte[] currentFirmware=device.readOnEdt();

			//Only read the pages whose control byte differs
			byte[] header=null;
			if (image[0]!=currentFirmware[0])
				header=device.readRange(0,0x0000,256);

			byte[] dataA=null;			
			if (image[1]!=currentFirmware[1])
				dataA=device.readRange(1,0x0000,256);
			
			byte[] dataB=null;			
			if (image[2]!=currentFirmware[2])
				dataB=device.readRange(2,0x0000,256);

			byte[][] banksLow=null;			
			// Image bytes 4 and 5 are compared with snapshot bytes 3 and 4, so image byte 3 is
			// never compared.
			if (image[4]!=currentFirmware[3])
			{
				banksLow=new byte[8][];
				// Route pages are 8 to 15 and capability pages are 24 to 31, stored at indices 0
				// to 7.
				for(int k=8;k<=15;k++)
				{
					banksLow[k-8]=device.readRange(k,0x0000,256);
				}
			}
			byte[][] banksHigh=null;			
			if ((device.version>=4112)&&(image[5]!=currentFirmware[4]))
			{
				banksHigh=new byte[8][];
				for(int k=24;k<=31;k++)
				{
					banksHigh[k-24]=device.readRange(k,0x0000,256);
				}	
			}
			device.scheduleWrite(header,dataA,dataB,banksLow,banksHigh);
			
			// The stored control bytes are replaced only after the write is scheduled, so a read
			// failure leaves the old bytes in place.
			device.controlBytes=image;
		}catch(Exception e)
		{
			Toolbox.logException(e);
		}
	}
}
}
