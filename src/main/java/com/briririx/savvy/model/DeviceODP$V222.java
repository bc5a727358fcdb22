/*
 * Models ODP devices at version SW_V222. It uses a single table loaded once from the v222 file,
 * then firmware chosen by version number, then a reset.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP$V222 extends DeviceODP {
    
    private static ParameterTable registry = ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type07v222.txt", DeviceODP.SW_V222, DeviceODP.PARAMETER_ORDER);
    
    DeviceODP$V222(DeviceAddress deviceAddress, int versionNumber, Device$Model model) {
        super(deviceAddress, model, DeviceODP.SW_V222); 
        initParameterTable(registry); 
        Firmware fw = Firmware.createForVersion(this, versionNumber, model);
        bindFirmware(fw); 
        resetDevice();
    }
	
}
