/*
 * Models ODP software 2.22. All instances share one registry loaded once from the 2.22 description
 * file; each then attaches firmware for its channel and model and resets.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.DataLoader;

public class DeviceODP$V222 extends DeviceODP
{
    DeviceODP$V222 (DeviceAddress address, int chan, Model model)
    {
        super (address, model, DeviceODP.SW_V222);
        initParameters (params);
        attachFirmware (Firmware.createFirmwareByVersion (this, chan, model));
        resetAll();
    }

    private static ConnectionRegistry params =
        DataLoader.loadParameters ("com/briririx/savvy/data/type07v222.txt", 
                DeviceODP.SW_V222, 
                DeviceODP.paramComparator);
}
