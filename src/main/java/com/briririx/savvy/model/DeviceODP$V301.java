/*
 * Models ODP devices at version SW_V301. It loads the same v300 file under its own version, shares
 * that table across instances, then binds firmware by version number and resets.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP$V301 extends DeviceODP {
    
    private static ParameterTable registry = 
        ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type07v300.txt", DeviceODP.SW_V301, DeviceODP.PARAMETER_ORDER);
    
    DeviceODP$V301(DeviceAddress deviceAddress, int versionNumber, Device$Model model) {
        super(deviceAddress, model, DeviceODP.SW_V301); 
        initParameterTable(registry); 
        Firmware fw = Firmware.createForVersion(this, versionNumber, model);
        bindFirmware(fw); 
        resetDevice();
    }

}
