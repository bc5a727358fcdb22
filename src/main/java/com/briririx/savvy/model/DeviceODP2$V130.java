/*
 * Builds a drive that reports software version 1.30, binding the 1.30 parameter table, then its
 * firmware, then resetting it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP2$V130 extends DeviceODP2 {
    /**
     * Loaded once when this class initializes and shared by every 1.30 instance.
     */
    private static ParameterTable parameterTable5 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0C.txt",VERSION_1_30,paramComparator);
    DeviceODP2$V130(DeviceAddress addr, int firmware_version, Device$Model model) {
        super(addr,model,VERSION_1_30);
        initParameterTable(parameterTable5);
        bindFirmware(Firmware.createForVersion(this,firmware_version,model));
        resetDevice();
    }
}
