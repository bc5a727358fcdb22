/*
 * Loads the 6.07 parameter table once per class and shares it; each constructor installs it, binds
 * firmware from the revision code, then resets the device.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DevicePL$V607 extends DevicePL {
  private static ParameterTable template;

  static {
    template = ParameterFileLoader.loadParameterFileSorted
      ("com/briririx/savvy/data/type03.txt",VERSION_6_07,PARAM_COMPARATOR);
  }

    DevicePL$V607(DeviceAddress addr, int versionCode, Device$Model id) {
    super(addr,id,VERSION_6_07);
    initParameterTable(template);
      bindFirmware(Firmware.createForVersion(this,versionCode,id));
      resetDevice();
  }

}
