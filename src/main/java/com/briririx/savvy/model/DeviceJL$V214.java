/*
 * Builds drives reporting software version 2.14. The constructor applies the cached 2.14 table,
 * binds firmware for the revision code and model, then resets.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceJL$V214 extends DeviceJL {
    /**
     * Loaded once when the class initializes and shared by every instance.
     */
    private static ParameterTable template = ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type0F.txt",
            DeviceJL.VERSION_2_14, DeviceJL.VERSION_ORDER);
    DeviceJL$V214(DeviceAddress address,int firmwareVersion,Device$Model model) {
        super(address,model,DeviceJL.VERSION_2_14);
        initParameterTable(template);
        bindFirmware(Firmware.createForVersion(this,
            firmwareVersion,model));
        resetDevice();
    }
}
