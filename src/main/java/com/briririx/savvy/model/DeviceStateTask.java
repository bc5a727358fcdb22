/*
 * Sets the device's available flag to the given value and fires a DeviceEvent with code 15, but
 * only when the flag changes and the device is not a phantom; failures go to Toolbox.showError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class DeviceStateTask implements Runnable {

    final boolean enabled;
    final Device device;

    DeviceStateTask(Device d, boolean b) {
        device = d;
        enabled = b;
    }

    @Override
    public void run() {
        try {
            if ((enabled != device.available) && !device.isPhantom())
            {
                device.available = enabled;
                device.fireEvent(new DeviceEvent(this, 15));
            }
        }
        catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }

}
