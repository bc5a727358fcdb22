/*
 * Builds a drive that reports software version 2.40, binding the 2.40 parameter table, then its
 * firmware, then resetting it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP2$V240 extends DeviceODP2 {
    /**
     * Loaded once when this class initializes and shared by every 2.40 instance.
     */
    private static ParameterTable parameterTable8 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0C.txt",VERSION_2_40,paramComparator);
    DeviceODP2$V240(DeviceAddress addr, int firmware_version, Device$Model model) {
        super(addr,model,VERSION_2_40);
        initParameterTable(parameterTable8);
        bindFirmware(Firmware.createForVersion(this,firmware_version,model));
        resetDevice();
    }
}
