package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

/**
 * only offer boxes for devices that have firmware
 */

public class HasModuleFilter extends DeviceFilter {

   @Override
   public boolean accepts( Device d ) {
       // Accepts any device that has firmware, whatever state it is in.
       return d.getFirmware2() != null;
   }
}
