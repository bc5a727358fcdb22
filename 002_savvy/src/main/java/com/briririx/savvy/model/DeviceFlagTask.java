/*
 * Runnable that sets a device's deviceComms flag and fires a type 14 event, with this task as its
 * source. It does so only when the flag changes and the device is not a phantom.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class DeviceFlagTask implements Runnable
{

    final boolean flag;
    final Device device;

    DeviceFlagTask(Device device, boolean flag) {
        this.device = device;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            if (flag != device.deviceComms && !device.isPhantom()) {
                device.deviceComms = flag;
                device.fireEvent(new DeviceEvent(this, 14)); // Device Comms State Change
            }
        } catch (Exception x) {Toolbox.reportException(x);}
    }

}
