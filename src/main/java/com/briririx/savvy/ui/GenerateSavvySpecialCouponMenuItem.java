/*
 * Menu item that asks Capabilities for a special coupon and shows it in a non-editable text field
 * inside an information dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class GenerateSavvySpecialCouponMenuItem extends DMenuItem {

    public GenerateSavvySpecialCouponMenuItem() {
        super("Generate Savvy Special Coupon...");
        this.setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
    void performAction() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String coupon = Capabilities.generateSpecialCoupon();
        // Nothing is shown for a null coupon; exceptions from generation propagate before any
        // dialog is built.
        if (coupon != null) {
            JTextField tf = new JTextField(coupon);
            tf.setEditable(false);
            JOptionPane.showMessageDialog(null, tf, "Upgrade Coupon", JOptionPane.INFORMATION_MESSAGE,
                    Toolbox.getIcon("wrench.jpg"));
        }
    }
}
