/*
 * Builds drives reporting version 2.42, and also any drive DeviceJL.create meets with an
 * unrecognised version code in a non-development build. The constructor applies the 2.42 table,
 * binds firmware and resets.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceJL$V242 extends DeviceJL {
    /**
     * Package-visible because getDefaultParameters and the Unknown and Unresolved devices share this
     * table.
     */
    static ParameterTable template = ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type0F.txt",
            DeviceJL.VERSION_2_42, DeviceJL.VERSION_ORDER);
    /**
     * Same sequence as the other versioned constructors.
     */
    DeviceJL$V242(DeviceAddress address,int firmwareVersion,Device$Model model) {
        super(address,model,DeviceJL.VERSION_2_42);
        initParameterTable(template);
        bindFirmware(Firmware.createForVersion(this,
            firmwareVersion,model));
        resetDevice();
    }
}
