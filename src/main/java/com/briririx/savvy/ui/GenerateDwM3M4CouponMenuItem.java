/*
 * Menu item that asks Fbe1000Program for an upgrade coupon and shows it in a non-editable text
 * field inside an information dialog. The field lets the text be selected and copied but not
 * changed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Fbe1000Program;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Shows a generated dwM3/dwM4 upgrade coupon in a read-only field.
 */
public class GenerateDwM3M4CouponMenuItem extends DMenuItem {

    public GenerateDwM3M4CouponMenuItem() {
        super("Manually Generate dwM3/dwM4 Coupon...");
        this.setIcon(Toolbox.getIcon("ecomm.gif"));
    }

    @Override
    void performAction() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String coupon = Fbe1000Program.generateUpgradeCoupon();
        // A null coupon shows no dialog. Any of the declared crypto exceptions raised during
        // generation leaves performAction before anything is displayed.
        if (coupon != null) {
            JTextField tf = new JTextField(coupon);
            tf.setEditable(false);
            JOptionPane.showMessageDialog(null, tf, "Upgrade Coupon", JOptionPane.INFORMATION_MESSAGE,
                    Toolbox.getIcon("wrench.jpg"));
        }
    }
}
