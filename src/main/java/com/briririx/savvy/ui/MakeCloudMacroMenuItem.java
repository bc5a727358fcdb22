/*
 * Menu item labelled from the MAKE_CLOUD_MACRO string, with its enabled state set by the caller;
 * choosing it shows a message through Toolbox.showMessage.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Macro;

import java.awt.event.MouseEvent;

public class MakeCloudMacroMenuItem extends DMenuItem {

    private Macro macroTarget;
    private MouseEvent mouseEvent;

    public MakeCloudMacroMenuItem(Macro object, MouseEvent e, boolean enabled) {
        super(Toolbox.getString("MAKE_CLOUD_MACRO"));
        macroTarget = object;
        mouseEvent = e;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        // The cast to Object selects the showMessage overload that takes an Object.
        Toolbox.showMessage((Object) "Make Cloud Macro not yet implemented");
    }
}
