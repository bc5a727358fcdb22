package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceLTPB$V121 extends DeviceLTPB {

  /**
   * Loaded once and shared by all V121, Unknown and Unresolved instances through
   * getDefaultParameters.
   */
  static ParameterTable dataV121 = ParameterFileLoader.loadParameterFileSorted("com/briririx/savvy/data/type14.txt", softwareV121, parameterOrder);

  DeviceLTPB$V121 (DeviceAddress addr, int firmwareVersion, Device$Model model) {
    super(addr, model, softwareV121);
    initParameterTable (dataV121);
    bindFirmware (Firmware.createForVersion (this, firmwareVersion, model));
    resetDevice();
  }

}
