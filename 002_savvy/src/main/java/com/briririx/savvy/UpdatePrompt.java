/*
 * Shows a yes/no update dialog for the given VersionInfo when run, usually on the Swing event
 * thread. On yes it opens the beta or the regular download page in a browser and then quits all
 * windows.
 */
package com.briririx.savvy;

import com.briririx.savvy.ui.WindowManager;

import javax.swing.JOptionPane;

final class UpdatePrompt implements Runnable {
    final VersionInfo version;

    UpdatePrompt(VersionInfo version) {
        this.version = version;
    }

    public void run() {
        int response;
        String title = version.isBeta() ? "Beta Update" : Toolbox.getString("UPDATE_TITLE");

        response = JOptionPane.showConfirmDialog(
                null,
                Toolbox.getString("UPDATE_BODY"),
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon("wrenchWarn.jpg"));

        if (response == JOptionPane.YES_OPTION) {
            try {
                Toolbox.openBrowser(version.isBeta() ? "http://vendor.example/tech/beta/index.html" : "http://vendor.example/download-savvy/");
                // Quitting happens only after the browser call returns normally. An exception
                // skips the quit and is shown to the user instead.
                WindowManager.getInstance().quitAll();
            } catch (Exception e) {
                Toolbox.showException(e);
            }
        }
    }
}
