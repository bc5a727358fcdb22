/*
 * Menu action that lets the user pick a CSV file and passes it to the editor's importCsv; a
 * cancelled dialog leaves file null and imports nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Toolbox;

import java.io.File;

import javax.swing.JFileChooser;

public class ImportCsvMenuItem extends DMenuItem {
	private CamPwlProgramEditor knotManager;
	
	public ImportCsvMenuItem(CamPwlProgramEditor knotManager) {
		super(Toolbox.getString("MENU_IMPORT_CSV")); //$NON-NLS-1$

		this.knotManager = knotManager;
	}
	
	@Override
	void performAction() {
		File file = null;
		// Uses the same Export-csv-dir key as the export action, so both choosers open in
		// whichever directory either one last approved.
		JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", "")); //$NON-NLS-1$  //$NON-NLS-2$
		fc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_IMPORT_FILE")); //$NON-NLS-1$
		fc.setFileFilter(new CsvFileFilter());
		int returnVal = fc.showOpenDialog(ImportCsvMenuItem.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			Toolbox.prefs.put("Export-csv-dir", fc.getCurrentDirectory().getAbsolutePath()); //$NON-NLS-1$
			file = fc.getSelectedFile();
		}
		if (file != null) {
			knotManager.importCsv(file);
		}

	}
	
}
