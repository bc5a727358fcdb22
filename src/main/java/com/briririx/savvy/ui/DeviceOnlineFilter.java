package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

/**
 * only list boxes for devices that have user data
 */

public class DeviceOnlineFilter extends DeviceFilter {

   @Override
   public boolean accepts( Device d ) {
       // Accepts only devices that report user data.
       return d.hasUserData();
   }
}
