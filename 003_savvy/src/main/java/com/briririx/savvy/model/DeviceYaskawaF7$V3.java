/*
 * A device variant for a given model and software version that loads the type08 parameter table,
 * creates a default Action and then initialises its parameters.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

public class DeviceYaskawaF7$V3 extends DeviceYaskawaF7
{
  DeviceYaskawaF7$V3(DeviceAddress address, int option,
					Device$Model model, Device$SoftwareVersion version)
  {
    super(address, model, version);
    setParameterTable(ResourceLoader.loadParameters("com/briririx/savvy/data/type08.txt", version, Parameter.nameComparator));
    setAction(Action.createDefault(this, option, model));
    initParameters();
  }
}
