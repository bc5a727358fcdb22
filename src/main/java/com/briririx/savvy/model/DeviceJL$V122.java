/*
 * Builds drives reporting version 1.22 by applying the cached 1.22 table, binding firmware for the
 * given revision code and model, and resetting.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceJL$V122 extends DeviceJL {
    /**
     * Parsed once at class initialization and reused by every instance.
     */
    private static ParameterTable template = ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type0F.txt",
            DeviceJL.VERSION_1_22, DeviceJL.VERSION_ORDER);
    DeviceJL$V122(DeviceAddress address,int firmwareVersion,Device$Model model) {
        super(address,model,DeviceJL.VERSION_1_22);
        initParameterTable(template);
        bindFirmware(Firmware.createForVersion(this,firmwareVersion,model));
        resetDevice();
    }
}
