/*
 * Loads the 6.42 parameter table once into a package-visible field, which getBaseTemplate also
 * gives to unknown and unresolved devices; constructors install it, bind firmware, then reset.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DevicePL$V642 extends DevicePL {
  static ParameterTable FIRMWARE_TABLE_642;
  static {
    FIRMWARE_TABLE_642 = ParameterFileLoader.loadParameterFileSorted
      ("com/briririx/savvy/data/type03.txt",VERSION_6_42,PARAM_COMPARATOR);
  }

    DevicePL$V642(DeviceAddress addr, int versionCode, Device$Model id) {
    super(addr,id,VERSION_6_42);
    initParameterTable(FIRMWARE_TABLE_642);
    bindFirmware(Firmware.createForVersion(this,versionCode,id));
    resetDevice();
  }
}
