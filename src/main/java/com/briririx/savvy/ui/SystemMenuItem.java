package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import javax.swing.JFrame;

/**
 * Launch a create phantom dialog
 */

public class SystemMenuItem extends DMenuItem {
   private JFrame frame;
   /**
    * The frame is handed to CreatePhantomDialog when the item is chosen and is not otherwise used.
    */
   public SystemMenuItem(JFrame frame) {
       super(Toolbox.getString("MENU_DIR_PHANTOM"));
       this.frame = frame;
   }

   @Override
   void performAction() {
      // Display a "create phantom" dialog ...
      new CreatePhantomDialog(frame);
   }

}
