/*
 * Opens a fixed website address through Toolbox.browseUrl; IOException and URISyntaxException
 * propagate to the caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

public class ShowWebsiteMenuItem extends DMenuItem
{
    public ShowWebsiteMenuItem()
    {
	super(Toolbox.getString("MENU_SHOW_WEBSITE"));
    }

    @Override
    void performAction()
        throws IOException, URISyntaxException
    {
	Toolbox.browseUrl("http://vendor.example/");
    }
}
