package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

/**
 * only show boxes for devices that are connected
 */

public class DeviceStateFilter extends DeviceFilter {

   @Override
   public boolean accepts( Device d ) {
       // Accepts only devices that are currently connected.
       return d.isAvailable();
   }
}
