package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

/**
 * only offer boxes for devices that have firmware which is ready
 */

public class ModuleReadyFilter extends DeviceFilter {

    @Override
    public boolean accepts( Device d ) {
        // Devices without firmware are excluded, as are those whose firmware is not ready.
        Firmware firmware = d.getFirmware2();
        return firmware != null && firmware.isReady();
    }
}
