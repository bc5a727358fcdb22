/*
 * Builds an offline device from a caller-chosen model, software version and phantom version. Each
 * constructor call loads its own parameter table for that version rather than sharing a cached
 * one, and binds firmware through Firmware.create. Its badge uses the phantom image for the
 * current model slot and falls back to the parent's badge on any failure.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceLTPB$Phantom extends DeviceLTPB {

  public DeviceLTPB$Phantom(DeviceAddress addr,
                            Device$Model model,
                            Device$SoftwareVersion swVersion,
                            int phantomVersion) {
    super(addr, model, swVersion);
    initParameterTable(ParameterFileLoader.loadParameterFileSorted ("com/briririx/savvy/data/type14.txt",
                                                                    swVersion,
                                                                    parameterOrder));
    bindFirmware (Firmware.create (this, phantomVersion, model));
    resetDevice();
  }

  @Override
  protected Shape2 getDefaultBadge() {
    try {
      return new GraphicImage (
        0d, 0d, 1d,
        Toolbox.getImage(phantomImagePaths[getImageIndex()])
      );
    }
    catch (Exception any) {
      return super.getDefaultBadge();
    }
  }

}
