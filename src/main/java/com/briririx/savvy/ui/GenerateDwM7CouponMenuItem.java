/*
 * Menu item that asks Fbe2100Device for an upgrade coupon through generateUpgradeCoupon2 and shows
 * it in a non-editable text field inside an information dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Fbe2100Device;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Shows a generated dwM7 upgrade coupon in a read-only field.
 */
public class GenerateDwM7CouponMenuItem extends DMenuItem {

    public GenerateDwM7CouponMenuItem() {
        super("Manually Generate dwM7 Coupon...");
        this.setIcon(Toolbox.getIcon("ecomm.gif"));
    }

    @Override
    void performAction() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String coupon = Fbe2100Device.generateUpgradeCoupon2();
        // A null result shows no dialog. The declared crypto exceptions come from generation and
        // propagate unhandled, so no dialog appears in that case either.
        if (coupon != null) {
            JTextField tf = new JTextField(coupon);
            tf.setEditable(false);
            JOptionPane.showMessageDialog(null, tf, "Upgrade Coupon", JOptionPane.INFORMATION_MESSAGE,
                    Toolbox.getIcon("wrench.jpg"));
        }
    }
}
