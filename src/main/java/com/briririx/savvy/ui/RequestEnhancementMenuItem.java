package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * A simple subclass of DMenuItem that will open a new e-mail message requesting an
 * enhancement.
 */

public class RequestEnhancementMenuItem extends DMenuItem {

    public RequestEnhancementMenuItem() {
        super(Toolbox.getString("MENU_REQUEST_ENHANCEMENT"));
    }

    @Override
    void performAction() throws IOException, URISyntaxException {
        // The subject is URL-encoded, with %20 for spaces, as a mailto link needs.
        Toolbox.browseUrl("mailto:bugs@product.example?subject=drive.web%20Enhancement%20Request");
    }

}
