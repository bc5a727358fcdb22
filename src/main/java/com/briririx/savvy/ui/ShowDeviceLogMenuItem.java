/*
 * Shows the event log of the given Firmware object in an info window whose title comes from a
 * localized string; encoding and interrupt exceptions pass to the caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.io.UnsupportedEncodingException;

/**
 * Menu item which displays the device's message log
 */
public class ShowDeviceLogMenuItem extends DMenuItem {
    Firmware device;
    
    public ShowDeviceLogMenuItem(Firmware device) {
        super(Toolbox.getString("MENU_SHOW_LOG"));
        this.device = device;
    }

    @Override
    void performAction() throws UnsupportedEncodingException, InterruptedException {
        InfoWindow.show(Toolbox.getString("TITLE_DEVICE_LOG"), device.getEventLog());
    }

}
