package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * The updater of a Firmware1000 device (Firmware1000.receive starts
 * one per update message when none is running): rereads the pages whose change marker differs
 * from the cached one and applies them. Firmware1000.syncWithDevice() is that reread (info page markers
 * vs the markers cached at index 256 of each page: user info, routing/incoming tables, the eight
 * routing pages 8..15 and, from 0x1010, the eight extra pages 24..31).
 */
class FirmwareUpdater3
extends Thread
{
	/** The markers the update message carried (kept for status dumps). */
	private final byte[] markers;
	final Firmware1000 owner;

	FirmwareUpdater3(Firmware1000 owner, byte[] markers)
	{
		super();
		this.owner = owner;
		this.markers = markers;
		setName(owner.device.address + " firmware updater");
		// Runs at low priority as a daemon so it does not block shutdown; the constructor starts
		// the thread itself.
		setPriority(Thread.NORM_PRIORITY - 2);
		setDaemon(true);
		start();
	}

	@Override
	public void run()
	{
		try
		{
			owner.syncWithDevice();
		}
		catch (Exception e)
		{
			Toolbox.logException(e);
		}
	}
}
