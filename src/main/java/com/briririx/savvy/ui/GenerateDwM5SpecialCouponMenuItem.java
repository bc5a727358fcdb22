/*
 * Menu item that asks Fbe2000Device for a special coupon and, when one is produced, shows it in a
 * non-editable text field inside an information dialog titled "Special Coupon".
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

public class GenerateDwM5SpecialCouponMenuItem extends DMenuItem {

    public GenerateDwM5SpecialCouponMenuItem() {
        super("Manually Generate dwM5 Special Coupon...");
        this.setIcon(Toolbox.getIcon("ecomm.gif"));
    }

    @Override
    void performAction() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String coupon = Fbe2000Device.generateSpecialCoupon();
        // A null coupon skips the dialog entirely; any crypto exception from generation propagates
        // out of performAction before anything is shown.
        if (coupon != null) {
            JTextField tf = new JTextField(coupon);
            tf.setEditable(false);
            JOptionPane.showMessageDialog(null, tf, "Special Coupon", JOptionPane.INFORMATION_MESSAGE,
                    Toolbox.getIcon("wrench.jpg"));
        }
    }
}
