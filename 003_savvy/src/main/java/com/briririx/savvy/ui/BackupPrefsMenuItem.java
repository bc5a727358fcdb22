/*
 * Lets the user pick a file in a save dialog and exports the application preferences to it through
 * Toolbox.exportPreferences, asking first before it replaces an existing file.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Platform;
import com.briririx.savvy.SavvyFileFilter;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class BackupPrefsMenuItem extends DMenuItem {
    private MainWindow owner;

    public BackupPrefsMenuItem(MainWindow owner) {
        super(Toolbox.getString("BACKUP_PREFS"));
        this.owner = owner;
    }

    @Override
    void perform() throws IOException, BackingStoreException {
        // Stays null unless a file is chosen and, when that file exists, the overwrite is
        // confirmed; null means nothing is exported.
        File fprefs = null;

        // The chooser opens in the last export directory, or in the user's home path the first
        // time.
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Export-pref-dir",
                                                                  Platform.getHomePath()));
        chooser.setFileFilter(new SavvyFileFilter());
        if (chooser.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION) {
            // The directory is remembered as soon as the user approves, even if the overwrite is
            // declined afterward.
            Toolbox.prefs.put("Export-pref-dir", chooser.getCurrentDirectory().getAbsolutePath());

            // Make sure they really want to do this
            fprefs = Toolbox.chosenFile(chooser);
            if (fprefs.exists()) {
                int choice = JOptionPane.showConfirmDialog(null,
                                                           Toolbox.getString("DIALOG_OVERWRITE"),
                                                           Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                                                           JOptionPane.OK_CANCEL_OPTION,
                                                           JOptionPane.WARNING_MESSAGE,
                                                           Toolbox.getIcon("wrenchWarn.jpg"));
                // Any answer other than OK (0), including closing the dialog, cancels the export.
                if (choice != 0)
                    fprefs = null;  // User cancelled
            }
        }
        // An IOException or BackingStoreException from the export propagates out of perform.
        if (fprefs != null)
            Toolbox.exportPreferences(fprefs);
    }
}
