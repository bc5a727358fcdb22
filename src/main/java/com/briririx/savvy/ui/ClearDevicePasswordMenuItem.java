/*
 * Menu item that clears one device's password by passing an empty string and false to its
 * firmware's setPassword; an IOException from that call passes out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.IOException;

public class ClearDevicePasswordMenuItem extends DMenuItem {
    private Device device;
    
    public ClearDevicePasswordMenuItem(Device d) {
        super(Toolbox.getString("MENU_DEV_CLEAR_PSWD"));
        device = d;
    }
    
    @Override
    void performAction() throws IOException {
        device.getFirmware2().setPassword("", false);
    }
}
