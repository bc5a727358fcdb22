/*
 * Builds a phantom M5S device with the latest firmware and an empty text address, and puts it in
 * the first slot of the array the caller passes in. A caller that runs this through invokeAndWait
 * can then read the device back.
 */
package com.briririx.savvy;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceM5S;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.TextDeviceAddress;

/**
 * Helper to create the sample drive required by the manual generator.
 */
class PhantomDeviceTask implements Runnable {

    /**
     * Holds the result. Only element 0 is written, so the array needs at least one slot. If
     * creation throws, the slot keeps its earlier value.
     */
    final Device[] devices;
    final ManualBuildTask owner;

    PhantomDeviceTask(ManualBuildTask owner, Device[] devices) {
        this.owner = owner;
        this.devices = devices;
    }

    public void run() {
        try {
            devices[0] = DeviceM5S.createPhantom(new TextDeviceAddress(""), Device$Model.M5S,
                                         Device$SoftwareVersion.UNKNOWN, Firmware.getLatestVersion());
        }
        catch (Exception e) {
            Toolbox.handleException(e);
        }
    }
}
