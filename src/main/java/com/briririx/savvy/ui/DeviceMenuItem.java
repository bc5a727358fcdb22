package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class DeviceMenuItem extends DMenuItem {

   private Device device;

   public DeviceMenuItem(Device model) {
      super(Toolbox.getString("MENU_DEV_DELETE"));
      device = model;
   }

   @Override
   void performAction() {
      // Calls reconnect on the device given at construction, without asking for confirmation.
      device.reconnect();
   }
}
