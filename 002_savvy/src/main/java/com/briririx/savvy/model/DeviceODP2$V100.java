/*
 * ODP2 software version 1.00: the registry for that version is loaded once, when the class
 * initializes, and shared by every instance, which then attaches firmware and resets.
 */
package com.briririx.savvy.model;

/**
 * Version 1.00 of the ODP2 3GV.
 */
public class DeviceODP2$V100 extends DeviceODP2 {
    private static ConnectionRegistry registry =
        com.briririx.savvy.DataFileLoader.loadParameters("com/briririx/savvy/data/type0C.txt",
            DeviceODP2.SW_V100,DeviceODP2.PHANTOM_COMPARATOR);

    DeviceODP2$V100(DeviceAddress address, int firmware, Device$Model model) {
        super(address, model, DeviceODP2.SW_V100);
        initParameters(registry);
        attachFirmware(Firmware.createFirmwareByVersion(this,firmware,model));
        resetAll();
    }
}
