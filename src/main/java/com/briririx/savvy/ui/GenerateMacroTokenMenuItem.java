/*
 * Menu item that opens the token generator dialog through TokenGeneratorDialog.showTokenDialog,
 * passing the component supplied at construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Opens the macro token generator dialog.
 */
public class GenerateMacroTokenMenuItem extends DMenuItem {

    /**
     * Passed unchanged to showTokenDialog on every click.
     */
    private final Component component;

    public GenerateMacroTokenMenuItem(Component component) {
        super("Generate Macro Token...");
        this.setIcon(Toolbox.getIcon("macro.gif"));
        this.component = component;
    }

    /**
     * The crypto exceptions are declared so that any thrown while the dialog runs propagate to the
     * caller.
     */
    @Override
    void performAction() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        TokenGeneratorDialog.showTokenDialog(component);
    }
}
