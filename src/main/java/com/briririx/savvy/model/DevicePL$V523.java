package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

/**
 * The last 5.x class; devices of this version get the V5 menu template in getTemplateList.
 */
public class DevicePL$V523 extends DevicePL {
  private static ParameterTable template;

  static {
    template = ParameterFileLoader.loadParameterFileSorted
      ("com/briririx/savvy/data/type03.txt",VERSION_5_23,PARAM_COMPARATOR);
  }

    DevicePL$V523(DeviceAddress addr, int versionCode, Device$Model id) {
    super(addr,id,VERSION_5_23);
    initParameterTable(template);
      bindFirmware(Firmware.createForVersion(this,versionCode,id));
      resetDevice();
  }

}
