package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

/**
 * Opens the dialog for creating a macro from a token.
 */
public class UseMacroTokenMenuItem extends DMenuItem {

    private final Component component;

    public UseMacroTokenMenuItem(Component component) {
        super(Toolbox.getString("MENU_CREATE_MACRO_USE_TOKEN"));
        this.component = component;
    }

    @Override
    void performAction() {
        // The given component is passed on to the dialog as its parent.
        MacroTokenDialog.show(component);
    }
}
