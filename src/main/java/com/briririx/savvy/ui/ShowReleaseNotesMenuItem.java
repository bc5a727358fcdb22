/*
 * Opens the release notes page in a browser through Toolbox.browseUrl; I/O and URI syntax errors
 * pass to the caller of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Opens the release notes web page
 */
public class ShowReleaseNotesMenuItem  extends DMenuItem  {
	
	public ShowReleaseNotesMenuItem() {
		super(Toolbox.getString("MENU_SHOW_RELEASE_NOTES"));
	}
	
	@Override
	void performAction() throws IOException, URISyntaxException {
        Toolbox.browseUrl("http://vendor.example/tech/release_notes_current.php");
	}
}
