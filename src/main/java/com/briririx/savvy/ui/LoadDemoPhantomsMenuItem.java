/*
 * Menu item that opens the demo system document from Toolbox.demoSystemUrl; malformed URL or URI
 * errors propagate out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

public class LoadDemoPhantomsMenuItem extends DMenuItem {

    public LoadDemoPhantomsMenuItem() {
        super(Toolbox.getString("MENU_LOAD_DEMO_PHANTOMS"));
    }

    @Override
	void performAction() throws MalformedURLException, URISyntaxException {
        Toolbox.openDocument(Toolbox.demoSystemUrl());
    }

}
