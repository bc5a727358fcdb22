/*
 * Menu item that resets the device's firmware; the Firmware object is fetched once when the item
 * is built, not on each click.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

/**
 * Reset the device.
 */
public class ResetDeviceMenuItem extends DMenuItem
{
    private Firmware controller;

    public ResetDeviceMenuItem(Device device)
    {
        super("Reset Device");
        setIcon(Toolbox.getIcon("debug.gif"));
        controller = device.getFirmware2();
    }

    @Override
    void performAction()
    {
        controller.reset();
    }
}
