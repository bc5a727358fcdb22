package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Menu item which lets the user set a preference.
 */
public class SetPreferenceMenuItem extends DMenuItem {
    public SetPreferenceMenuItem() {
        super("Set Preference ...");
        setIcon(Toolbox.getIcon("debug.gif"));
    }
    
    @Override
    void performAction() {
        showPreferenceDialog();
    }

}
