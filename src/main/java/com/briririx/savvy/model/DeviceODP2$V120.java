/*
 * Builds a drive that reports software version 1.20, binding the 1.20 parameter table, then its
 * firmware, then resetting it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP2$V120 extends DeviceODP2 {
    /**
     * Loaded once when this class initializes and shared by every 1.20 instance.
     */
    private static ParameterTable parameterTable4 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0C.txt",VERSION_1_20,paramComparator);
    DeviceODP2$V120(DeviceAddress addr, int firmware_version, Device$Model model) {
        super(addr,model,VERSION_1_20);
        initParameterTable(parameterTable4);
        bindFirmware(Firmware.createForVersion(this,firmware_version,model));
        resetDevice();
    }
}
