package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * A subclass of DMenuItem that will simply repaint the front-most window.
 */

public class RepaintFrontWindowMenuItem extends DMenuItem {

    public RepaintFrontWindowMenuItem() {
        super( "Repaint Front Window" );
        setIcon( Toolbox.getIcon("debug.gif") );
    }

    @Override
    void performAction() {
        // Repaints only the canvas of the front frame's current view.
        WindowManager.get().getFrontFrame().getCurrentView().getView().repaint();
    }

}
