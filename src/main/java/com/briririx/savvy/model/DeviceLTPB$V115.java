/*
 * Device for software version 1.15. All instances share one parameter table, loaded when the class
 * is first initialized, which happens after DeviceLTPB's statics are set because a superclass
 * initializes first. Each constructor binds firmware for the given version and model and then
 * resets the device.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceLTPB$V115 extends DeviceLTPB {

  private static ParameterTable dataV115 = 
        ParameterFileLoader.loadParameterFileSorted ("com/briririx/savvy/data/type14.txt",
                                                     softwareV115, parameterOrder);

  DeviceLTPB$V115 (DeviceAddress addr, int firmwareVersion, Device$Model model) {
    super(addr, model, softwareV115);
    initParameterTable (dataV115);
    bindFirmware (Firmware.createForVersion (this, firmwareVersion, model));
    resetDevice();
  }

}
