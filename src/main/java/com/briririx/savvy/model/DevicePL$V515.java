/*
 * Loads the 5.15 parameter table once per class and shares it; each constructor installs it, binds
 * firmware from the revision code, then resets the device.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DevicePL$V515 extends DevicePL {
  private static ParameterTable template;

  static {
    template = ParameterFileLoader.loadParameterFileSorted
      ("com/briririx/savvy/data/type03.txt",VERSION_5_15,PARAM_COMPARATOR);
  }

  DevicePL$V515(DeviceAddress addr, int versionCode, Device$Model id) {
    super(addr,id,VERSION_5_15);
    initParameterTable(template);
      bindFirmware(Firmware.createForVersion(this,versionCode,id));
      resetDevice();
  }

}
