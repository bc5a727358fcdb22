/*
 * Debug menu item that dumps the owner frame's current view into a text buffer and shows the
 * result in an info window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;

/**
 * Display a tree report of graphic elements associated with
 * the current window
 */
public class ShowGraphicsTreeMenuItem extends DMenuItem {
    private AbstractFrame owner;
    
    public ShowGraphicsTreeMenuItem(AbstractFrame owner) {
        super("Show Graphics Tree");
        setIcon(Toolbox.getIcon("debug.gif"));
        this.owner = owner;
    }

    @Override
    void performAction() {
        RenderContext renderContext = owner.getCurrentView();
        if (renderContext != null) {
            StringBuffer buffer = new StringBuffer();
            // The dump starts at depth 0, the root of the tree; when there is no current view,
            // nothing is shown.
            renderContext.dump(buffer, 0);
            InfoWindow.show("Graphics Tree", buffer.toString());
        }
        
    }

    
}
