/*
 * Loads the 6.10 parameter table once per class and shares it; each constructor installs it, binds
 * firmware from the revision code, then resets the device.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DevicePL$V610 extends DevicePL {
  private static ParameterTable template;

  static {
    template = ParameterFileLoader.loadParameterFileSorted
      ("com/briririx/savvy/data/type03.txt",VERSION_6_10,PARAM_COMPARATOR);
  }

    DevicePL$V610(DeviceAddress addr, int versionCode, Device$Model id) {
    super(addr,id,VERSION_6_10);
    initParameterTable(template);
      bindFirmware(Firmware.createForVersion(this,versionCode,id));
      resetDevice();
  }

}
