package com.briririx.savvy.ui;

import com.briririx.savvy.model.FirmwareDevice;

/** Device menu entry that reads one text page of a FirmwareDevice and shows it. */
public class DevicePageItem extends DMenuItem {
   private final FirmwareDevice firmware;
   private final int page;
   private final int door;

   public DevicePageItem(FirmwareDevice firmware, String title, int page, int door) {
      super(title);
      this.firmware = firmware;
      this.page = page;
      this.door = door;
   }

   @Override
   void performAction() throws java.io.IOException {
      // Same read as the device's submenu list (page 255, door 0): UTF-8 text.
      InfoWindow.show(getText(), new String(firmware.readMemory(page, door), "UTF-8"));
   }
}
