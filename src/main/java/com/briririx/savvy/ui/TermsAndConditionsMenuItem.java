/*
 * Opens a fixed terms-and-conditions address with Toolbox.browseUrl; failures reach the caller as
 * IOException or URISyntaxException.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

public class TermsAndConditionsMenuItem extends DMenuItem
{
    public TermsAndConditionsMenuItem()
    {
	super(Toolbox.getString("MENU_SHOW_TERMS_AND_CONDITIONS"));
    }

    @Override
    void performAction()
        throws IOException, URISyntaxException
    {
	Toolbox.browseUrl("https://vendor.example/terms-and-conditions-of-sale/");
    }
}
