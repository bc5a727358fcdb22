/*
 * Builds a device from a model, version and firmware number passed in by the caller instead of
 * values read from a factory. Each instance loads its own parameter table for that version, binds
 * firmware, then resets. The badge loads once by size index and caches the base badge if the image
 * fails. Pending changes are always reported as none, and beforeSave writes nothing, so parameter
 * 775 is never set.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

public class DevicePL$Phantom extends DevicePL {

    public DevicePL$Phantom(DeviceAddress addr,Device$Model model,
                       Device$SoftwareVersion version, int firmwareVersion) {
      super(addr,model,version);
      initParameterTable(ParameterFileLoader.loadParameterFileSorted
                           ("com/briririx/savvy/data/type03.txt",version,PARAM_COMPARATOR));
      bindFirmware(Firmware.create(this,firmwareVersion,model));
      resetDevice();
    }

    @Override
    protected Shape2 getDefaultBadge() {
        if (phantomGraphic == null)
            try {
                phantomGraphic =
                    new GraphicImage
                    (0.0,0.0,1.0,Toolbox.getImage
                     (PHANTOM_GRAPHIC_PATHS[getImageIndex()]));
            } catch (Exception x) { phantomGraphic = super.getDefaultBadge(); }
      return phantomGraphic;
    }

    @Override
    public boolean hasPendingChanges() { return false; }
    @Override
    public void beforeSave() { }
}
