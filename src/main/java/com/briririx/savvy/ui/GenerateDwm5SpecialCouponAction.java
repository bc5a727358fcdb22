/*
 * Asks Fbe2000Device for a special coupon and shows it in a read-only text field in a "Special
 * Coupon" dialog. Any exception from the crypto APIs passes out of performAction to its caller.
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

public class GenerateDwm5SpecialCouponAction extends DMenuItem {

  public GenerateDwm5SpecialCouponAction() {
    super("Manually Generate dwM5 Special Coupon...");
    setIcon(Toolbox.getIcon("ecomm.gif"));  
  }

  @Override
  void performAction() throws InvalidKeyException, NoSuchAlgorithmException,
      BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    String coupon = Fbe2000Device.generateSpecialCoupon();
    // A null coupon is skipped, so no dialog is shown.
    if (coupon != null) {
      JTextField field = new JTextField(coupon);
      // The read-only field still allows the text to be selected and copied.
      field.setEditable(false);
      JOptionPane.showMessageDialog(null, field, "Special Coupon",
          JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));
    }
  }
}
