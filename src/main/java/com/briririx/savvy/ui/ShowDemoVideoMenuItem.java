package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * A subclass of DMenuItem that will open a new browser on the demo video page.
 */

public class ShowDemoVideoMenuItem extends DMenuItem {

    public ShowDemoVideoMenuItem() {
        super( Toolbox.getString("MENU_SHOW_DEMO_VIDEO") );
    }

    @Override
    void performAction() throws IOException, URISyntaxException {
        // Opens in the system browser through Toolbox.browseUrl.
        Toolbox.browseUrl("https://vendor.example/cam");
    }

}
