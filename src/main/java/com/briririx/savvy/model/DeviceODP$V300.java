/*
 * Models ODP devices at version SW_V300. The v300 file is also loaded by V301 and V310, each with
 * its own version constant. The shared table is installed before firmware is bound and the device
 * reset.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceODP$V300 extends DeviceODP {
    
    private static ParameterTable registry = 
        ParameterFileLoader.loadParameterFileSorted(
            "com/briririx/savvy/data/type07v300.txt", DeviceODP.SW_V300, DeviceODP.PARAMETER_ORDER);
    
    DeviceODP$V300(DeviceAddress deviceAddress, int versionNumber, Device$Model model) {
        super(deviceAddress, model, DeviceODP.SW_V300); 
        initParameterTable(registry); 
        Firmware fw = Firmware.createForVersion(this, versionNumber, model);
        bindFirmware(fw); 
        resetDevice();
    }
}
