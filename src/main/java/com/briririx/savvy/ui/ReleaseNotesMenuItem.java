/*
 * Menu entry that opens a fixed release notes web address through Toolbox.openUrl; IO and URI
 * errors from opening it are passed to the caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Menu item to open the current Release Notes page.
 */
public class ReleaseNotesMenuItem extends DMenuItem
{
    
    public ReleaseNotesMenuItem()
    {
	super(Toolbox.getString("MENU_SHOW_RELEASE_NOTES"));
    }

    void performAction() throws IOException, URISyntaxException
    {
	Toolbox.openUrl("http://vendor.example/tech/release_notes_current.php");
    }

}
