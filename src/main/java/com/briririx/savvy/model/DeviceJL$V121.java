/*
 * Builds drives reporting software version 1.21. The constructor applies the cached 1.21 parameter
 * table, binds firmware for the revision code and model, then resets.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceJL$V121 extends DeviceJL {
    /**
     * Loaded once when the class initializes and shared by every instance.
     */
    private static ParameterTable template = ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type0F.txt",
            DeviceJL.VERSION_1_21, DeviceJL.VERSION_ORDER);
    DeviceJL$V121(DeviceAddress address,int firmwareVersion,Device$Model model) {
        super(address,model,DeviceJL.VERSION_1_21);
        initParameterTable(template);
        bindFirmware(Firmware.createForVersion(this,
            firmwareVersion,model));
        resetDevice();
    }
}
