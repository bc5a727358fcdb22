package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

public class WebsiteMenuItem extends DMenuItem {

    public WebsiteMenuItem() {
        super(Toolbox.getString("MENU_SHOW_WEBSITE"));
    }

    @Override
    void performAction() throws IOException, URISyntaxException {
        // Opens the vendor website through Toolbox in whatever way it handles URLs.
        Toolbox.openUrl("http://vendor.example/");

    }

}
