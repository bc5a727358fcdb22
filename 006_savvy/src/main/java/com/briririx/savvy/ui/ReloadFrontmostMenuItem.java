package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * A simple subclass of DMenuItem that will reload the DVG file displayed by the frontmost
 * window.
 */

public class ReloadFrontmostMenuItem extends DMenuItem {

    public ReloadFrontmostMenuItem() {
        super( "Reload Frontmost DVG" );
        setIcon( Toolbox.getIcon("edit.gif") );
    }

    @Override
    void performAction() {
        // Acts on whichever frame is frontmost when clicked, not the frame that opened the menu.
        WindowManager.get().getFrontFrame().reload();
    }

}
