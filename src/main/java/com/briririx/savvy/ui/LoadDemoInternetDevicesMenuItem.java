/*
 * Menu item that opens the demo discovery document from Toolbox.demoDiscoverUrl; URL and URI
 * syntax errors propagate from performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

public class LoadDemoInternetDevicesMenuItem extends DMenuItem {

    public LoadDemoInternetDevicesMenuItem() {
        super(Toolbox.getString("MENU_LOAD_DEMO_INTERNET_DEVICES"));
    }

    @Override
	void performAction() throws MalformedURLException, URISyntaxException {
        Toolbox.openDocument(Toolbox.demoDiscoverUrl());
    }

}
