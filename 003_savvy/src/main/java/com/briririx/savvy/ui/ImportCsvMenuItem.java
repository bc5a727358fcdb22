/*
 * Opens a CSV-filtered open dialog and passes the selected file to editor.importCsv, or does
 * nothing if the dialog is cancelled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;

import java.io.File;

import javax.swing.JFileChooser;

/** Menu item that lets the user import CSV data into the editor. */
public class ImportCsvMenuItem extends com.briririx.savvy.ui.DMenuItem {
		private DiagramEditor editor;
		
		public ImportCsvMenuItem(DiagramEditor e) {
			super(Toolbox.getString("MENU_IMPORT_CSV"));
			editor = e;
		}

		@Override
		void performAction() {
			File f = null;
            // This uses the same "Export-csv-dir" key as export, so both dialogs start in the last
            // directory used.
            JFileChooser jc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir",
                Platform.getHomePath()));
			jc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_IMPORT_FILE"));
			jc.setFileFilter(new CsvFileFilter());
			if (jc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                Toolbox.prefs.put("Export-csv-dir", jc.getCurrentDirectory().getAbsolutePath());
				f = jc.getSelectedFile(); 
			}
			if (f != null) editor.importCsv(f);
		}
	}
