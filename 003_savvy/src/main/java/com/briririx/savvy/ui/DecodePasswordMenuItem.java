/*
 * Menu command that decodes an encoded password the user types in with Environment.decodePassword
 * and shows both the input and the result in a text-field dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;

import javax.swing.JOptionPane;

public class DecodePasswordMenuItem extends DMenuItem {

    public DecodePasswordMenuItem() {
        super("Decode Password...");
        setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
    void perform() {
        String encodedPassword = JOptionPane.showInputDialog("Enter encoded password");
        // Cancelling the input dialog returns null, and nothing is shown; the input is echoed in
        // brackets so its exact extent, spaces included, can be seen.
        if (encodedPassword != null) {
            String decodedPassword = Environment.decodePassword(encodedPassword);
            Toolbox.showTextFieldDialog("Encoded password \n[" + encodedPassword + "]\ndecodes to",
                                        decodedPassword);
        }
    }
}
