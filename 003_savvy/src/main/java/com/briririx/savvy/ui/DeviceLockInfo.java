package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;

/**
 * Lock state of a device: the owner address and slot, both zero when the device is unlocked.
 */
class DeviceLockInfo {
    private final DeviceAddress address;
    private final int lockOwner; /* May be zero if not locked */
    private final int lockSlot;  /* May be zero if not locked */

    DeviceLockInfo(DeviceAddress address, int lockOwner, int lockSlot) {
        this.address = address;
        this.lockOwner = lockOwner;
        this.lockSlot = lockSlot;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(address.toString());
        if (isLocked()) {
            buff.append(" locked by ");
            // The owner is widened to long before formatting, giving text like "<address> locked
            // by <owner>:3".
            buff.append(Device.formatAddress((long)lockOwner));
            buff.append(":");
            buff.append(lockSlot);
        } else {
            buff.append(" not locked");
        }
        return buff.toString();
    }

    /** Determines whether a DeviceLockInfo is locked.
     *
     *  A DeviceLockInfo is locked if either lockOwner or lockSlot is nonzero.
     *
     *  @return False if the DeviceLockInfo is unlocked, true otherwise
     */
    final boolean isLocked() {
        // A lock with owner 0 but a nonzero slot still counts as locked.
        return this.lockOwner != 0 || this.lockSlot != 0;
    }
}
