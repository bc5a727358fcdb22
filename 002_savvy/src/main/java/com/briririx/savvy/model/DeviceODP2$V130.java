/*
 * ODP2 software version 1.30: its registry, loaded once at class initialization, is
 * package-visible because DeviceODP2.getDefaultRegistry also hands it to Unknown and Unresolved
 * devices.
 */
package com.briririx.savvy.model;

/**
 * Version 1.30 of the ODP2 3GV.
 */
public class DeviceODP2$V130 extends DeviceODP2 {
    static ConnectionRegistry registry =
        com.briririx.savvy.DataFileLoader.loadParameters("com/briririx/savvy/data/type0C.txt",
            DeviceODP2.SW_V130,DeviceODP2.PHANTOM_COMPARATOR);

    DeviceODP2$V130(DeviceAddress address, int firmware, Device$Model model) {
        super(address, model, DeviceODP2.SW_V130);
        initParameters(registry);
        attachFirmware(Firmware.createFirmwareByVersion(this, firmware, model));
        resetAll();
    }
}
