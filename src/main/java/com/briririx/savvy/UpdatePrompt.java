/*
 * Runnable that asks whether to download an update, with a dialog titled for beta or regular
 * builds. On yes, it opens the beta page or the download URL in a browser and quits the
 * application; any failure is shown as an error.
 */
package com.briririx.savvy;

import com.briririx.savvy.ui.WindowManager;

import javax.swing.JOptionPane;

class UpdatePrompt implements Runnable {
    final VersionInfo owner;
    
    UpdatePrompt(VersionInfo v) {
        owner = v;
    }
    
    public void run ()
    {
        String title = ( owner.isBeta() ? "Beta Update" : Toolbox.getString("UPDATE_TITLE") );

        // YES_OPTION and OK_OPTION share the value 0, so a yes answer counts here.
        boolean downloadNow = JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(
                null,
                Toolbox.getString("UPDATE_BODY"),
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon("wrenchWarn.jpg")
            );
        if (downloadNow) {
            try {
                Toolbox.browseUrl( owner.isBeta() ? "http://vendor.example/tech/beta/index.html" : VersionInfo.downloadUrl() );
                WindowManager.get().userQuit();
            } catch (Exception ex) {
                Toolbox.showError(ex);
            }
        }
    }
}
