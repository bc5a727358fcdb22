/*
 * Opens a CSV-filtered save dialog in the directory stored under "Export-csv-dir", falling back to
 * the home path. It saves the chosen directory back, asks before overwriting an existing file, and
 * then hands the file to editor.exportCsv.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Menu item that lets the user export the editor's data to a CSV file. */
public class ExportCsvMenuItem extends com.briririx.savvy.ui.DMenuItem {
		private DiagramEditor editor;
		
		public ExportCsvMenuItem(DiagramEditor e) {
			super(Toolbox.getString("MENU_EXPORT_CSV"));
			this.editor = e;
		}

		@Override
		void performAction() throws FileNotFoundException {
			File f = null;
            JFileChooser jc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir",
                Platform.getHomePath()));
			jc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
			jc.setFileFilter(new CsvFileFilter());
			if (jc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                // The directory is stored as soon as the dialog is approved, even if the overwrite
                // is declined later.
                Toolbox.prefs.put("Export-csv-dir", jc.getCurrentDirectory().getAbsolutePath());
				f = Toolbox.chosenFile(jc);
				if (f.exists()) {
					if (JOptionPane.showConfirmDialog(this, Toolbox.getString("DIALOG_OVERWRITE"), Toolbox.getString("DIALOG_OVERWRITE_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg")) != JOptionPane.OK_OPTION)  {
						// A null file means declining skips the export entirely.
						f = null;
					}
				}
			}
			if (f != null) editor.exportCsv(f);
		}
	}
