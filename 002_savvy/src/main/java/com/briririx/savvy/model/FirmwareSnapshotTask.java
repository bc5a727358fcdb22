package com.briririx.savvy.model;

class FirmwareSnapshotTask
implements Runnable
{
	final byte[] buffer;
	final Firmware1000 owner;

	FirmwareSnapshotTask(Firmware1000 device,byte[] buffer)
	{
		owner=device;
		this.buffer=buffer;
	}
	//Copies the control byte at offset 256 of each page group
	public void run()
	{
		buffer[0]=owner.pages[0][256];
		buffer[1]=owner.pages[1][256];
		buffer[2]=owner.pages[2][256];
		buffer[3]=owner.routePages[0][256];

		// Versions from 4112 up have capability pages, so the buffer needs a fifth byte there.
		if (owner.version>=4112)
			buffer[4]=owner.capabilityPages[0][256];
	}
}
