/*
 * Debug menu item that shows the owner frame's current view's target description in an info
 * window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;

/**
 * Display a report of graphic targets associated with the
 * current view
 */
public class ShowGraphicTargetsMenuItem extends DMenuItem {
    private AbstractFrame owner;
    
    public ShowGraphicTargetsMenuItem(AbstractFrame owner) {
        super("Show Graphic Targets");
        setIcon(Toolbox.getIcon("debug.gif"));
        this.owner = owner;
    }

    @Override
    void performAction() {
        RenderContext renderContext = owner.getCurrentView();
        // When the frame has no current view, nothing is shown.
        if (renderContext != null) {
            InfoWindow.show("Graphic Targets", renderContext.describeTargets());
        }
        
    }

    
}
