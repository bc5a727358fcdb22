/*
 * Models ODP software 3.10, with a registry loaded once from the v300 file. The registry is
 * package visible because DeviceODP$Unresolved initializes its parameters from it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.DataLoader;

public class DeviceODP$V310 extends DeviceODP
{
    static ConnectionRegistry params =
        DataLoader.loadParameters ("com/briririx/savvy/data/type07v300.txt",
                DeviceODP.SW_V310, 
                DeviceODP.paramComparator);

    DeviceODP$V310 (DeviceAddress address, int chan, Model model)
    {
        super (address, model, DeviceODP.SW_V310);
        initParameters (params);
        attachFirmware (Firmware.createFirmwareByVersion (this, chan, model));
        resetAll();
    }
}
