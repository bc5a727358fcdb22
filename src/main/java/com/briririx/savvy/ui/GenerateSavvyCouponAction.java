/*
 * Asks Capabilities for an upgrade coupon and shows it in a read-only text field in an information
 * dialog. Any exception from the crypto APIs passes out of performAction to its caller.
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

public class GenerateSavvyCouponAction extends DMenuItem {

  public GenerateSavvyCouponAction() {
    super("Manually Generate Savvy Coupon...");
    setIcon(Toolbox.getIcon("ecomm.gif"));
  }

  @Override
  void performAction() throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    String coupon = Capabilities.generateUpgradeCoupon();
    // A null coupon is skipped, so no dialog is shown.
    if (coupon != null) {
      JTextField field = new JTextField(coupon);
      // The field cannot be edited, but its text can still be selected and copied.
      field.setEditable(false);
      JOptionPane.showMessageDialog(null, field, "Upgrade Coupon",
          JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));
    }
  }
}
