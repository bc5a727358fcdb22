/*
 * Immutable record of a device address and its lock holder id and count, with a readable summary
 * built from them.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;

/**
 * Quick place for info about each lock holder.
 */
class DeviceLockInfo
{
	private final DeviceAddress address;
	private final int lockOwnerId;
	private final int lockCount;
	
	DeviceLockInfo(DeviceAddress anAddress, int anOwnerId, int aCount)
	{
		super();
		address = anAddress;
		lockOwnerId = anOwnerId;
		lockCount = aCount;
	}
	
	@Override
	public String toString()
	{
		StringBuffer aBuf = new StringBuffer();
		aBuf.append(address.toString());
		// Either a nonzero owner id or a nonzero count counts as locked; only both zero prints
		// "not locked".
		if (isLocked()) {
			aBuf.append(" locked by ");
			// The owner id is widened to long and formatted by Device.formatIpBigEndian, and the
			// count follows after a colon.
			aBuf.append(Device.formatIpBigEndian((long) lockOwnerId));
			aBuf.append(":");
			aBuf.append(lockCount);
			}
		else aBuf.append(" not locked");
		return aBuf.toString();
	}
	
	final boolean isLocked()
	{
		return lockOwnerId != 0 || lockCount != 0;
	}
}
