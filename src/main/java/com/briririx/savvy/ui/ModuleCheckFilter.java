package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

/**
 * only offer boxes for devices that have firmware which can be checked
 */

public class ModuleCheckFilter extends DeviceFilter {

   @Override
   public boolean accepts( Device d ) {
       // Devices without firmware are excluded, as are those whose firmware cannot be checked.
       Firmware firmware = d.getFirmware2();
       return firmware != null && firmware.supportsGroups();
   }

}
