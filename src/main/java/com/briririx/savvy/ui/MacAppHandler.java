/*
 * Registers itself with the macOS application object for About, open-file, Preferences and Quit
 * events, and forwards each one to the matching dialog, the document opener or the window manager.
 */
package com.briririx.savvy.ui;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * A class which traps app-wide Mac application events
*/

public class MacAppHandler implements AboutHandler,
                               OpenFilesHandler,
                               PreferencesHandler,
                               QuitHandler {


    /**
     * Registration happens here, so creating one instance is enough to install all four handlers.
     */
    public MacAppHandler() {
        Application application = Application.getApplication();
	application.setAboutHandler(this);
	application.setOpenFileHandler(this);
	application.setPreferencesHandler(this);
        application.setQuitHandler(this);
    }


    public void handleAbout(AppEvent.AboutEvent aEvent) {
        new AboutDialog();
    }

    public void openFiles(AppEvent.OpenFilesEvent aEvent) {
	List<File> fileList = aEvent.getFiles();
	// Each file is opened separately; a failure is reported and the loop continues with the next
	// file.
	for (Iterator i = fileList.iterator(); i.hasNext();) {
	    File f = (File) i.next();
	    try {
		Toolbox.openDocument(f.toURI().toURL());
	    } catch (Exception ex) {
		Toolbox.reportException(ex);
	    }
	}
    }

    public void handlePreferences(AppEvent.PreferencesEvent ppEvent) {
        new PrefsDialog(null);
    }


    /**
     * The system quit request is always cancelled after userQuit, so the platform never ends the
     * app through this response.
     */
    public void handleQuitRequestWith(AppEvent.QuitEvent qEvent, QuitResponse response) {
        WindowManager.get().userQuit();
        response.cancelQuit();
    }
}
