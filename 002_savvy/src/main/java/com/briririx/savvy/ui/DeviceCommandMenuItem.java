/*
 * Check-box menu item that passes its stored index to device.setDeviceParameterFlag when chosen;
 * its check state is set only at construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

public class DeviceCommandMenuItem extends ToggleMenuItem {
    private Device device;
    private int index;
    public DeviceCommandMenuItem(Device device, int index, String label, boolean selected) {
        super(label, selected);
        this.device = device;
        this.index = index;
    }

    @Override
    void runAction() {
        device.setDeviceParameterFlag(index);
    }

}
