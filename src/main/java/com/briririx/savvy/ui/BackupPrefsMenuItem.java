/*
 * Menu item that asks for a file with a save dialog filtered by PrefBackupFileFilter and writes
 * the current preferences there through Toolbox.exportPrefs. It remembers the folder the user last
 * used, and it asks before overwriting a file that already exists.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.PrefBackupFileFilter;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Prompt for file name and save current prefs in it
 */
public class BackupPrefsMenuItem extends DMenuItem
{
	private AbstractFrame owner;

    public BackupPrefsMenuItem(AbstractFrame theOwner)
    {
        super(Toolbox.getString("BACKUP_PREFS"));
        owner = theOwner;
    }

    @Override
    void performAction()
		throws IOException, BackingStoreException
    {
        // This stays null unless a file is picked and any overwrite is confirmed, and only a
        // non-null value leads to an export.
        File finalTarget = null;
        //  Get a file name to save to      
		JFileChooser fd = new JFileChooser(Toolbox.prefs.get("Export-pref-dir", ""));
		fd.setFileFilter(new PrefBackupFileFilter());
		int response = fd.showSaveDialog(owner);
		if ( response == JFileChooser.APPROVE_OPTION) {
			// The folder is remembered as soon as the dialog is approved, even if the overwrite is
			// later declined.
			Toolbox.prefs.put("Export-pref-dir", fd.getCurrentDirectory().getAbsolutePath());
            File target = Toolbox.chosenFile(fd);
			if (target.exists()) {
	            int confirm = JOptionPane.showConfirmDialog(null, 
			                   Toolbox.getString("DIALOG_OVERWRITE"),
							   Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
			                    JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.WARNING_MESSAGE,
								Toolbox.getIcon("wrenchWarn.jpg"));
	            // 0 is OK_OPTION; Cancel or closing leaves finalTarget null, so nothing is
	            // written.
	            if (confirm == 0) {
	                finalTarget = target;
	                } 
				}
			else 
				finalTarget = target;
			}
		if (finalTarget != null) 
			Toolbox.exportPrefs(finalTarget);
    }

}
