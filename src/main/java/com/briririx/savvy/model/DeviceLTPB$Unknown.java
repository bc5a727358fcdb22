/*
 * Represents a readable drive whose software version code create did not recognize. It uses the
 * UNKNOWN model and version, the shared V121 default table and firmware for the given revision
 * code. It refuses interaction and shows one fixed badge image whatever the model, falling back to
 * the parent's badge on failure.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DeviceLTPB$Unknown extends DeviceLTPB {

  DeviceLTPB$Unknown(DeviceAddress addr, int firmwareVersion) {
    super(addr, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
    initParameterTable(getDefaultParameters());
    bindFirmware(Firmware.createForVersion(this, firmwareVersion, Device$Model.UNKNOWN));
  }

  @Override
  public boolean canInteract() {
    return false;
  }

  @Override
  protected Shape2 getDefaultBadge() {
    try {
      return new GraphicImage (
        0d, 0d, 1d,
        Toolbox.getImage("type14/ltpb-unknown.jpg")
      );
    }
    catch (Exception any) {
      return super.getDefaultBadge();
    }
  }

}
