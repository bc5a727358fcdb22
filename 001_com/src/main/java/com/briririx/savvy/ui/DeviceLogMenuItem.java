/*
 * Menu entry that reads the log of the Firmware given at construction and shows it in an
 * InfoWindow under a localized title.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.io.UnsupportedEncodingException;

/**
 * Menu item that shows the contents of a device log.
 */
public class DeviceLogMenuItem extends DMenuItem
{
    Firmware device;

    public DeviceLogMenuItem(Firmware device)
    {
	super(Toolbox.getString("MENU_SHOW_LOG"));
	this.device = device;
    }

    @Override
    void performAction() throws UnsupportedEncodingException, InterruptedException
    {
	// Checked exceptions are not caught here; performAction declares them for its caller.
	InfoWindow.show(Toolbox.getString("TITLE_DEVICE_LOG"), device.readLog());
    }
}
