/*
 * Menu action that asks for a CSV target file and passes it to the editor's exportCsv. The chooser
 * opens in the directory stored under the Export-csv-dir preference, and that preference is
 * updated on approval. An existing file is used only after the user confirms the overwrite.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ExportCsvMenuItem extends DMenuItem {
	private CamPwlProgramEditor knotManager;
	
	public ExportCsvMenuItem(CamPwlProgramEditor knotManager) {
		super(Toolbox.getString("MENU_EXPORT_CSV")); //$NON-NLS-1$

		this.knotManager = knotManager;
	}
	
	@Override
	void performAction() throws FileNotFoundException {
		File chosenFile = null;
		JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", "")); //$NON-NLS-1$
		fc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE")); //$NON-NLS-1$
		
		fc.setFileFilter(new CsvFileFilter());
		int result = fc.showSaveDialog(ExportCsvMenuItem.this);
		if (result == JFileChooser.APPROVE_OPTION){
			Toolbox.prefs.put("Export-csv-dir", fc.getCurrentDirectory().getAbsolutePath()); //$NON-NLS-1$
	
			chosenFile = Toolbox.chosenFile(fc);
			// The OK_CANCEL dialog returns OK_OPTION, which equals YES_OPTION (both 0), so only OK
			// keeps the file; Cancel or closing the dialog clears it and nothing is exported.
			if (chosenFile.exists()) {
				if (! (JOptionPane.showConfirmDialog
				(ExportCsvMenuItem.this, 
						Toolbox.getString("DIALOG_OVERWRITE"), //$NON-NLS-1$
						Toolbox.getString("DIALOG_OVERWRITE_TITLE"), //$NON-NLS-1$
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						Toolbox.getIcon("wrenchWarn.jpg")) == JOptionPane.YES_OPTION ) ) { //$NON-NLS-1$
					chosenFile = null;
				}
			}
		}
		if (chosenFile != null) {
			knotManager.exportCsv(chosenFile);
		}
	}
	
}
