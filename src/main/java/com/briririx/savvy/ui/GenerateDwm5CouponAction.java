/*
 * Asks Fbe2000Device for an upgrade coupon and shows it in an information dialog with the wrench
 * icon. Any exception from the crypto APIs raised by generateUpgradeCoupon is declared by
 * performAction and passes to its caller, so no dialog appears in that case.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Fbe2000Device;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Shows the string from generateUpgradeCoupon in a read-only, copyable field titled as an upgrade
 * coupon.
 */
public class GenerateDwm5CouponAction extends DMenuItem {

  public GenerateDwm5CouponAction() {
    super("Manually Generate dwM5 Coupon...");
    setIcon(Toolbox.getIcon("ecomm.gif"));  
  }

  @Override
  void performAction() throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    String coupon = Fbe2000Device.generateUpgradeCoupon();
    // A null coupon is skipped, so the user sees no dialog at all.
    if (coupon != null) {
      JTextField field = new JTextField(coupon);
      field.setEditable(false);
      JOptionPane.showMessageDialog(null, field, "Upgrade Coupon",
          JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));
    }
  }
}
