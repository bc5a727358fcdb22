package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

/**
 * Offers every device of the directory.
 */
public class DeviceSelection extends DeviceFilter {

    @Override
    public boolean accepts( Device d ) {
        return true;
    }
}
