/*
 * Opens one page of the manual, chosen by the page string given at construction, through
 * ManualGenerator.openPage; I/O and URI errors propagate to the caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ManualGenerator;

import java.io.IOException;
import java.net.URISyntaxException;

public class OpenManualPageMenuItem extends DMenuItem
{
    private String page;

    public OpenManualPageMenuItem(String title, String page)
    {
	super(title);
        this.page = page;
    }

    @Override
    void performAction()
        throws IOException, URISyntaxException
    {
        ManualGenerator.openPage(page);
    }
}
