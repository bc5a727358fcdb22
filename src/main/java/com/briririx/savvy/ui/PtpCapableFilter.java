/*
 * Device filter that accepts only devices with firmware whose major version is above 0x2100, and
 * rejects devices without firmware; 0x2100 itself fails and 0x2101 passes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

class PtpCapableFilter extends DeviceFilter {

    final ClearPtpPriorityMenuItem owner;

    PtpCapableFilter(ClearPtpPriorityMenuItem owner) {
        this.owner = owner;
    }

    @Override
    public boolean accepts(Device device) {
        Firmware model = device.getFirmware2();
        return model != null && model.getMajorVersion() > 0x2100;
    }
}
