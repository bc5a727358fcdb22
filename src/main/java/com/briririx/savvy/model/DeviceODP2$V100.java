/*
 * Builds a drive that reports software version 1.00, binding the 1.00 parameter table, then its
 * firmware, then resetting it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP2$V100 extends DeviceODP2 {
    /**
     * Loaded once when this class initializes and shared by every 1.00 instance.
     */
    private static ParameterTable parameterTable2 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0C.txt",VERSION_1_00,paramComparator);
    DeviceODP2$V100(DeviceAddress addr, int firmware_version, Device$Model model) {
        super(addr,model,VERSION_1_00);
        initParameterTable(parameterTable2);
        bindFirmware(Firmware.createForVersion(this,firmware_version,model));
        resetDevice();
    }
}
