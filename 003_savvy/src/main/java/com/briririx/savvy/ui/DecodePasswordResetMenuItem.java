/*
 * Menu command that turns a Savvy ID typed in hexadecimal into a password reset code through
 * Environment.passwordResetCode and shows the code as upper-case hex prefixed with $$$.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;

import javax.swing.JOptionPane;

public class DecodePasswordResetMenuItem extends DMenuItem {

    public DecodePasswordResetMenuItem() {
        super("Decode Password Reset...");
        setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
    void perform() {
        String savvyIdStr = JOptionPane.showInputDialog("Enter Savvy ID");
        if (savvyIdStr != null) {
            // Parsing as a long and then casting to int accepts eight hex digits even with the top
            // bit set, so FFFFFFFF becomes -1; digits beyond eight are dropped, and non-hex input
            // throws NumberFormatException.
            int resetCode = Environment.passwordResetCode((int)Long.parseLong(savvyIdStr, 16));
            Toolbox.showTextFieldDialog("Password Reset Code:",
                                        "$$$" + Integer.toHexString(resetCode).toUpperCase());
        }
    }
}
