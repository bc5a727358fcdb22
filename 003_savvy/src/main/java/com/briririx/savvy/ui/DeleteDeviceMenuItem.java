/*
 * Menu command that deletes the device given to its constructor by calling delete on it, with no
 * confirmation step.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class DeleteDeviceMenuItem extends DMenuItem {
    private Device device;

    public DeleteDeviceMenuItem(Device device) {
        super(Toolbox.getString("MENU_DEV_DELETE"));
        this.device = device;
    }

    @Override
    void perform() {
        device.delete();
    }
}
