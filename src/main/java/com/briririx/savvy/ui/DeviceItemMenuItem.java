/*
 * A check menu item bound to one device and one component index; every click, with any modifiers,
 * calls the device's onSelected with that index.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

public class DeviceItemMenuItem extends AbstractCheckMenuItem {

    public DeviceItemMenuItem(Device dev, int comp, String label, boolean active) {
        super(label, active);
        device = dev;
        index = comp;
    }

    void onPlainClick() {
        device.onSelected(index);
    }
    
    private Device device;
    private int index;
}
