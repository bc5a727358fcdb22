/*
 * Models ODP software 2.21. Every instance shares one static registry loaded from the 2.21
 * description file, then attaches firmware for its channel and model and resets all values.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.DataLoader;

public class DeviceODP$V221 extends DeviceODP
{
    DeviceODP$V221 (DeviceAddress address, int chan, Model model)
    {
        super (address, model, DeviceODP.SW_V221);
        initParameters (params);
        attachFirmware (Firmware.createFirmwareByVersion (this, chan, model));
        resetAll();
    }

    private static ConnectionRegistry params = DataLoader.loadParameters 
        ("com/briririx/savvy/data/type07v221.txt",
        DeviceODP.SW_V221,
        DeviceODP.paramComparator);
}
