package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import javax.swing.JOptionPane;

/**
 * MenuItem to decode password resets
 */

public class DecodePasswordResetMenuItem extends DMenuItem {
   public DecodePasswordResetMenuItem() {
      super("Decode Password Reset...");
      setIcon(Toolbox.getIcon("factory.gif"));
   }

   @Override
   void performAction() {
      String mSavvyId =
         JOptionPane.showInputDialog(
         "Enter Savvy ID");
      if (mSavvyId != null) {
         // The hex ID is parsed as a long and cast to int, keeping only the low 32 bits. Non-hex
         // input throws NumberFormatException.
         String mReset = "$$$" +
            Integer.toHexString(Capabilities.scrambleInt(
            (int) Long.parseLong(mSavvyId, 16))).toUpperCase();
         Toolbox.showReadOnlyField("Password Reset Code:", mReset);
      }
   }
}
