/*
 * Models ODP software 3.00. The static registry comes from the v300 description file, which the
 * 3.01 and 3.10 classes also load into registries tagged with their own versions.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.DataLoader;

public class DeviceODP$V300 extends DeviceODP
{
    DeviceODP$V300 (DeviceAddress address, int chan, Model model)
    {
        super (address, model, DeviceODP.SW_V300);
        initParameters (params);
        attachFirmware (Firmware.createFirmwareByVersion (this, chan, model));
        resetAll();
    }

    private static ConnectionRegistry params =
        DataLoader.loadParameters ("com/briririx/savvy/data/type07v300.txt",
                DeviceODP.SW_V300, 
                DeviceODP.paramComparator);

}
