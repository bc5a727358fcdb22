/*
 * Connects the macOS application menu and Finder events to the app through the com.apple.eawt
 * Application object. The constructor registers one instance as the about, open-files, preferences
 * and quit handler. Each callback then forwards to the app's dialogs, Toolbox or WindowManager,
 * and opened files are turned into URLs and opened one by one.
 */
package com.briririx.savvy.ui;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent.AboutEvent;
import com.apple.eawt.AppEvent.OpenFilesEvent;
import com.apple.eawt.AppEvent.PreferencesEvent;
import com.apple.eawt.AppEvent.QuitEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.util.List;

public class AppleAdapter
    implements AboutHandler, OpenFilesHandler, PreferencesHandler, QuitHandler {

    /**
     * Constructing the adapter is what registers it, and the four setters bind this same object to
     * every event.
     */
    public AppleAdapter() {
        Application application = Application.getApplication();
        application.setAboutHandler(this);
        application.setOpenFileHandler(this);
        application.setPreferencesHandler(this);
        application.setQuitHandler(this);
    }

    public void handleAbout(AboutEvent ae) {
        new AboutDialog();
    }

    public void openFiles(OpenFilesEvent e) {
        // Each file is tried on its own, so a failure is reported and the remaining files still
        // open.
        for (File file: (List<File>) e.getFiles()) {
            try {
                Toolbox.openDocument(file.toURI().toURL());
            }
            catch (Exception ex) {
                Toolbox.reportException(ex);
            }
        }
    }

    public void handlePreferences(PreferencesEvent pe) {
        new PrefsDialog(null);
    }

    public void handleQuitRequestWith(QuitEvent e, QuitResponse qr) {
        WindowManager.get().userQuit(); //shut down cleanly
        qr.cancelQuit(); //if WM returns, then cancel
    }

}
