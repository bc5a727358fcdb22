package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Dwm7Device;

public class FirmwareMenuItem2 extends DMenuItem {
   private Dwm7Device model;

   public FirmwareMenuItem2(Dwm7Device aModel) {
      super("Radio Debug Terminal");
      setIcon(Toolbox.getIcon("debug.gif"));
      model = aModel;
   }

   @Override
   void performAction() {
      // Each click opens a new RadioDebugTerminal on the device.
      new RadioDebugTerminal(model);
   }
}
