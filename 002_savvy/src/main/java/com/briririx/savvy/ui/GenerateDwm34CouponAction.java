/*
 * Menu action that asks FbeModel for an upgrade coupon and shows it in a dialog. Any exception
 * from the crypto APIs that generateUpgradeCoupon raises passes straight out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FbeModel;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class GenerateDwm34CouponAction extends DMenuItem {

  public GenerateDwm34CouponAction() {
    super("Manually Generate dwM3/dwM4 Coupon...");
    setIcon(Toolbox.getIcon("ecomm.gif"));  
  }

  @Override
  void performAction() throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    String coupon = FbeModel.generateUpgradeCoupon();
    // A null coupon means nothing is shown.
    if (coupon != null) {
      JTextField field = new JTextField(coupon);
      // A read-only text field, unlike a plain label, lets the user select and copy the coupon
      // text.
      field.setEditable(false);
      JOptionPane.showMessageDialog(null, field, "Upgrade Coupon",
          JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));
    }
  }
}
