/*
 * ODP2 software version 1.10: the registry for that version is loaded once, when the class
 * initializes, and shared by every instance, which then attaches firmware and resets.
 */
package com.briririx.savvy.model;

/**
 * Version 1.10 of the ODP2 3GV.
 */
public class DeviceODP2$V110 extends DeviceODP2 {
    private static ConnectionRegistry registry =
        com.briririx.savvy.DataFileLoader.loadParameters("com/briririx/savvy/data/type0C.txt",
            DeviceODP2.SW_V110,DeviceODP2.PHANTOM_COMPARATOR);

    DeviceODP2$V110(DeviceAddress address, int firmware, Device$Model model) {
        super(address, model, DeviceODP2.SW_V110);
        initParameters(registry);
        attachFirmware(Firmware.createFirmwareByVersion(this, firmware, model));
        resetAll();
    }
}
