package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware2000Device;

/**
 * Request panel simulator data.
 */

public class PanelSimulatorDataMenuItem extends DMenuItem {

   private Firmware2000Device model;

   public PanelSimulatorDataMenuItem(Firmware2000Device aModel) {
      super("Get Data For Panel Simulator");
      model = aModel;
      setIcon(Toolbox.getIcon("debug.gif"));
   }

   @Override
   void performAction() {
      // Shows the text returned by the model's toJavaSource in a message dialog.
      InfoWindow.show("Panel Simulator Data", model.toJavaSource());
   }
}
