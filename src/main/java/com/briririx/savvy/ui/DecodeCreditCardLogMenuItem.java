package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ECommerce;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * MenuItem to decode an encrypted credit card log entry
 */

public class DecodeCreditCardLogMenuItem extends DMenuItem {

   public DecodeCreditCardLogMenuItem() {
      super("Decode Credit Card Log Entry ...");
      setIcon(Toolbox.getIcon("ecomm.gif"));
   }

   @Override
   void performAction() throws UnsupportedEncodingException,
  InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
  IllegalBlockSizeException, NoSuchPaddingException {
      // Ask the user to paste in an encrypted blob ...
      JTextArea myEntry = new JTextArea();
      // Line wrap at 40 columns keeps a long pasted entry readable inside the scroll pane.
      myEntry.setLineWrap(true);
      myEntry.setColumns(40);

      int myChoice = JOptionPane.showConfirmDialog(
         null,
         new JScrollPane(myEntry,
                         JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                         JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
         "Decode Credit Card Log Entry",
         JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.QUESTION_MESSAGE,
         Toolbox.getIcon("wrenchQuery.jpg"));
      // Cancel or closing the dialog does nothing. Decryption and encoding failures propagate out
      // of performAction as the declared exceptions.
      if (myChoice == JOptionPane.OK_OPTION) {
         String myString = myEntry.getText();
         if (myString != null) {
            InfoWindow.show("Credit Card Log Entry",
                                ECommerce.decrypt(myString));
         }
      }
   }
}
