/*
 * Menu action that sets this device's password to an empty string with a false flag, without
 * asking for confirmation; an IOException propagates to the caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.IOException;

public class ClearDevicePasswordAction extends DMenuItem {

    private Device device;

    public ClearDevicePasswordAction(Device device) {
        super(Toolbox.getString("MENU_DEV_CLEAR_PSWD"));
        this.device = device;
    }

    @Override
    void performAction() throws IOException {
        device.getFirmware2().setPassword("", false);
    }
}
