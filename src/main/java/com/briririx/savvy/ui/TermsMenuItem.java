package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Menu item that shows the Terms and Conditions page.
 */
public class TermsMenuItem extends DMenuItem
{

    public TermsMenuItem()
    {
	super(Toolbox.getString("MENU_SHOW_TERMS_AND_CONDITIONS"));
    }

    /**
     * Opens a fixed page; URL and I/O failures go to the caller.
     */
    void performAction() throws IOException, URISyntaxException
    {
	Toolbox.openUrl("https://vendor.example/terms-and-conditions-of-sale/");
    }

}
