/*
 * F7 device for a known model and software version: loads the type08 parameter table for that
 * version, binds firmware for the given revision and resets the device.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceYaskawaF7$V3 extends DeviceYaskawaF7 {

    DeviceYaskawaF7$V3(DeviceAddress addr, int firmwareVersion, Device$Model model, Device$SoftwareVersion software) {
        super(addr, model, software);
        initParameterTable(ParameterFileLoader.loadParameterFileFlagged("com/briririx/savvy/data/type08.txt", software, parameterFlags));
        bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
        resetDevice();
    }

}
