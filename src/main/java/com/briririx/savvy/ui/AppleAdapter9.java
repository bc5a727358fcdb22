/*
 * Connects desktop menu and open events to the app through the java.awt.Desktop API. The
 * constructor registers one instance as the about, open-files, open-URI, preferences and quit
 * handler. Each callback forwards to the app's dialogs, Toolbox or WindowManager. Files and URIs
 * both end up as URLs passed to Toolbox.openDocument, and any failure goes to
 * Toolbox.reportException.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;

public class AppleAdapter9 implements
    AboutHandler, OpenFilesHandler, OpenURIHandler, PreferencesHandler, QuitHandler {

    /**
     * Desktop.getDesktop and the setters throw when the platform lacks desktop support or an
     * action, so the caller must handle Exception.
     */
    public AppleAdapter9() throws Exception {
        Desktop desktop = Desktop.getDesktop();
        desktop.setAboutHandler(this);
        desktop.setOpenFileHandler(this);
        desktop.setOpenURIHandler(this);
        desktop.setPreferencesHandler(this);
        desktop.setQuitHandler(this);
    }

    public void handleAbout(AboutEvent ae) {
        new AboutDialog();
    }

    public void openFiles(OpenFilesEvent e) {
        for (File file: e.getFiles()) {
            try {
                Toolbox.openDocument(file.toURI().toURL());
            }
            catch (Exception ex) {
                Toolbox.reportException(ex);
            }
        }
    }

    /**
     * A URI that is not absolute or has no URL protocol handler makes toURL throw, and it is
     * reported rather than opened.
     */
    public void openURI(OpenURIEvent e) {
        try {
            Toolbox.openDocument(e.getURI().toURL());
        }
        catch (Exception ex) {
            Toolbox.reportException(ex);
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
