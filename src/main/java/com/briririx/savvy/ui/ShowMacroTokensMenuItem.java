package com.briririx.savvy.ui;

import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Toolbox;

import java.io.IOException;

/**
 * Shows the macro tokens that the macro server holds for this installation.
 */
public class ShowMacroTokensMenuItem extends DMenuItem {

    public ShowMacroTokensMenuItem() {
        super(Toolbox.getString("MENU_SHOW_MACRO_TOKENS"));
    }

    @Override
    void performAction() throws IOException {
        InfoWindow.show(Toolbox.getString("MENU_SHOW_MACRO_TOKENS"), MacroManager.dumpTokens());
    }
}
