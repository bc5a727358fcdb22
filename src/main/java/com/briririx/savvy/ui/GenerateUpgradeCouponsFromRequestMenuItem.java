/*
 * Menu item that asks Capabilities.generateRequestCode for coupon text and shows it in a
 * read-only, word-wrapping text area inside a scroll pane in an information dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import java.awt.Dimension;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the upgrade coupons generated from a request in a read-only text area.
 */
public class GenerateUpgradeCouponsFromRequestMenuItem extends DMenuItem {

    public GenerateUpgradeCouponsFromRequestMenuItem() {
        super("Generate Upgrade Coupons from Request...");
        this.setIcon(Toolbox.getIcon("ecomm.gif"));
    }

    @Override
    void performAction() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String coupon = Capabilities.generateRequestCode();
        // A null result shows no dialog; the declared crypto exceptions propagate from generation
        // unhandled.
        if (coupon != null) {
            JTextArea ta = new JTextArea(coupon);
            // Wrapping at word boundaries keeps long lines inside the fixed width instead of
            // forcing horizontal scrolling.
            ta.setLineWrap(true);
            ta.setWrapStyleWord(true);
            ta.setEditable(false);
            JScrollPane sp = new JScrollPane(ta);
            // Setting both minimum and preferred size to 300 by 100 keeps the dialog that size
            // however much text there is; longer text scrolls vertically inside the pane.
            Dimension size = new Dimension(300, 100);
            sp.setMinimumSize(size);
            sp.setPreferredSize(size);
            JOptionPane.showMessageDialog(null, sp, "Upgrade Coupon(s)", JOptionPane.INFORMATION_MESSAGE,
                    Toolbox.getIcon("wrench.jpg"));
        }
    }
}
