/*
 * Asks Capabilities for a special coupon and shows it in a read-only field in a dialog titled
 * "Upgrade Coupon". Any exception from the crypto APIs passes out of performAction to its caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class GenerateSavvySpecialCouponAction extends DMenuItem {

  public GenerateSavvySpecialCouponAction() {
    super("Generate Savvy Special Coupon...");
    setIcon(Toolbox.getIcon("factory.gif"));
  }

  @Override
  void performAction() throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    String coupon = Capabilities.generateSpecialCoupon();
    // A null coupon is skipped, so no dialog is shown.
    if (coupon != null) {
      JTextField field = new JTextField(coupon);
      // Making the field read-only keeps the text copyable while preventing edits.
      field.setEditable(false);
      JOptionPane.showMessageDialog(null, field, "Upgrade Coupon",
          JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));
    }
  }
}
