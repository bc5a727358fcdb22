/*
 * Models ODP devices at version SW_V310. Its table, loaded from the v300 file, is package-visible
 * because DeviceODP$Unresolved installs it too. Each constructor then binds firmware by version
 * number and resets.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP$V310 extends DeviceODP {
    
    static ParameterTable registry = 
        ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type07v300.txt", DeviceODP.SW_V310, DeviceODP.PARAMETER_ORDER);
    
    DeviceODP$V310(DeviceAddress deviceAddress, int versionNumber, Device$Model model) {
        super(deviceAddress, model, DeviceODP.SW_V310); 
        initParameterTable(registry);
        Firmware fw =
        Firmware.createForVersion(this, versionNumber, model);
        bindFirmware(fw); 
        resetDevice();
    }
    
}
