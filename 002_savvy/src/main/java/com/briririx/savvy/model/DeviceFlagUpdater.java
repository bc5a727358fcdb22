/*
 * Runnable that updates a device's commsHealthy flag; exceptions are logged rather than thrown.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
* Sets the device's comms health flag and fires an event when it changes.
*/
class DeviceFlagUpdater implements Runnable {
    final boolean value;
    final Device device;

    DeviceFlagUpdater(final Device device, final boolean value) {
        this.device = device;
        this.value = value;
    }

    public void run() {
        try {
            // A phantom device never changes the flag, and an unchanged value fires no event, so
            // repeated reports of the same state stay silent.
            if (this.value != this.device.commsHealthy && !this.device.isPhantom()) {
                this.device.commsHealthy = this.value;
                this.device.fireEvent(new DeviceEvent(this, 15));
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }
}
