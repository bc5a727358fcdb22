/*
 * Builds a drive that reports software version 2.51, binding the 2.51 parameter table, then its
 * firmware, then resetting it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP2$V251 extends DeviceODP2 {
    /**
     * Package-visible because DeviceODP2.getFallbackParameterTable hands this table to unknown and
     * unresolved devices.
     */
    static ParameterTable parameterTable11 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type0C.txt",VERSION_2_51,paramComparator);
    DeviceODP2$V251(DeviceAddress addr, int firmware_version, Device$Model model) {
        super(addr,model,VERSION_2_51);
        // This table is loaded once at class initialization, and LATEST_VERSION is 2.51 too, so
        // unmatched version values map to its version.
        initParameterTable(parameterTable11);
        bindFirmware(Firmware.createForVersion(this,firmware_version, model));
        resetDevice();
    }
}
