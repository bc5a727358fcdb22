/*
 * Stands in for a device whose version code matched no known class. Model and version are both
 * UNKNOWN, the table is the shared 6.42 table from getBaseTemplate, and firmware is bound from the
 * revision code. Interaction is switched off, and the badge is the cached unknown image.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DevicePL$Unknown extends DevicePL {
  DevicePL$Unknown(DeviceAddress addr, int versionCode) {
      super(addr,Device$Model.UNKNOWN,Device$SoftwareVersion.UNKNOWN);
      initParameterTable(getBaseTemplate());
      bindFirmware(Firmware.createForVersion(this,versionCode,Device$Model.UNKNOWN));
  }
    @Override
    public boolean canInteract() { return false; }
    @Override
    protected Shape2 getDefaultBadge() {
        if (unknownGraphic == null)
            try {
                unknownGraphic =
                    new GraphicImage
                    (0.0,0.0,1.0,Toolbox.getImage("type03/PLX-Size1-savvy-unknown.jpg"));
            } catch (Exception x) { unknownGraphic = super.getDefaultBadge(); }
      return unknownGraphic;
    }

}
