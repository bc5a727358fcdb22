package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

/**
 * Decides which devices should show up in a list.
 */

public abstract class DeviceFilter {

    /**
     * Returns true if the device should be listed.
     */
    public abstract boolean accepts( Device d );
}
