package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.PathSyntaxException;
import com.briririx.savvy.connections.RenderContext;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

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
    void performAction() throws IOException, URISyntaxException, ParserConfigurationException, SAXException {
        // Acts on whichever frame is frontmost when clicked, not the frame that opened the menu:
        // its current view reparses its DVG document.
        RenderContext view = WindowManager.get().getFrontFrame().getCurrentView();
        if (view == null) return;
        try {
            view.reload();
        } catch (PathSyntaxException e) {
            Toolbox.showError(e);
        }
    }

}
