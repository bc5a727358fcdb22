package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import javax.swing.JOptionPane;

/**
 * DMenuItem to decode device passwords
 */

public class DecodePasswordMenuItem extends DMenuItem {
   public DecodePasswordMenuItem() {
      super("Decode Password...");
      setIcon(Toolbox.getIcon("factory.gif"));
   }

   @Override
   void performAction() {
      String mPassword =
         JOptionPane.showInputDialog(
         "Enter encoded password");
         // showInputDialog returns null on cancel, so nothing is shown then. An empty entry still
         // reaches decodePassword.
         if (mPassword != null) {
         String mDecodedPassword =
            Capabilities.decodePassword(mPassword);
         Toolbox.showReadOnlyField( "Encoded password \n[" + mPassword +
                            "]\ndecodes to", mDecodedPassword);
      }
   }
}
