/*
 * Menu item that, once the user accepts a warning with Proceed, lets the user pick a preference
 * backup file and imports it through Toolbox.importPrefs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.PrefBackupFileFilter;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.IOException;
import java.util.prefs.InvalidPreferencesFormatException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Import preference settings from a file.
 */
public class RestorePrefsMenuItem extends DMenuItem
{
    private AbstractFrame owner;

    public RestorePrefsMenuItem(AbstractFrame owner)
    {
        super(Toolbox.getString("RESTORE_PREFS"));
        this.owner = owner;
    }

    @Override
    void performAction()
        throws IOException, InvalidPreferencesFormatException
    {
        String[] choices = new String[] {Toolbox.getString("BUTTON_PROCEED"), Toolbox.getString("BUTTON_CANCEL")};
        int ret = JOptionPane.showOptionDialog(
                null,
                Toolbox.getString("WARNING_RESTORE_PREFS"),
                Toolbox.getString("WARNING"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                Toolbox.getIcon("wrenchWarn.jpg"),
                choices,
                choices[1]);
        // Proceed is choices[0], so it returns YES_OPTION (0). Cancel is the default button, and
        // closing the dialog returns a value that matches neither.
        if (ret==JOptionPane.YES_OPTION){
            File file = null;
            // Opens in the folder stored under Export-pref-dir, which is updated only when a file
            // is approved.
            JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Export-pref-dir", ""));
            chooser.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_IMPORT_FILE"));
            chooser.setFileFilter(new PrefBackupFileFilter());
            if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
                Toolbox.prefs.put("Export-pref-dir", chooser.getCurrentDirectory().getAbsolutePath());
                file = chooser.getSelectedFile();
            }
            // file stays null when the chooser is cancelled, so nothing is imported; a failed or
            // malformed import throws out of performAction.
            if (file != null)  Toolbox.importPrefs(file);
        }
    }
}
