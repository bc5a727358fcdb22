/*
 * Models ODP software 3.01. No description file of its own exists: the static registry is loaded
 * from the v300 file but tagged as 3.01 and shared by every instance.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.DataLoader;

public class DeviceODP$V301 extends DeviceODP
{
    DeviceODP$V301 (DeviceAddress address, int chan, Model model)
    {
        super (address, model, DeviceODP.SW_V301);
        initParameters (params);
        attachFirmware (Firmware.createFirmwareByVersion (this, chan, model));
        resetAll();
    }

    private static ConnectionRegistry params =
        DataLoader.loadParameters ("com/briririx/savvy/data/type07v300.txt",
                DeviceODP.SW_V301, 
                DeviceODP.paramComparator);
}
