package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

/**
 * only show the boxes for devices that support the Export command.
 */

public class DeviceFlagFilter extends DeviceFilter {

    @Override
    public boolean accepts( Device d ) {
        // Lists only devices that support the Export command.
        return d.supportsExport();
    }
}
