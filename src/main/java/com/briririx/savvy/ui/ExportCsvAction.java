/*
 * Lets the user pick a save file and stores the chosen directory under the preference key
 * Export-csv-dir. If the file already exists, the user is asked before it is overwritten.
 * graph.exportCsv is called only when a file remains chosen after both steps.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Saves the graph's data series as a CSV file. */
public class ExportCsvAction extends DMenuItem
{
  private CamPwlProgramEditor graph;
  
  public ExportCsvAction (CamPwlProgramEditor graph)
  {
    super (Toolbox.getString ("MENU_EXPORT_CSV"));
    this.graph = graph;
  }
  
  @Override
  void performAction () throws FileNotFoundException
  {
    // Stays null if the dialog is cancelled or the overwrite is refused, and that is what skips
    // the export below.
    File file = null;

    JFileChooser chooser = new JFileChooser
      (Toolbox.preferences.get ("Export-csv-dir", ""));
    chooser.setDialogTitle (Toolbox.getString ("TITLE_CHOOSE_EXPORT_FILE"));
    chooser.setFileFilter (new CsvFileFilter ());
    
    int rc = chooser.showSaveDialog (this);
    
    if (rc == JFileChooser.APPROVE_OPTION)
    {
      // The directory is remembered even if the overwrite is refused afterwards.
      Toolbox.preferences.put
        ("Export-csv-dir", chooser.getCurrentDirectory().getAbsolutePath ());

      file = Toolbox.selectedFile (chooser);
      if (file.exists ())
      {
        // Ask if it's OK to overwrite.

        int response
          = JOptionPane.showConfirmDialog
            (this,
             Toolbox.getString ("DIALOG_OVERWRITE"),
             Toolbox.getString ("DIALOG_OVERWRITE_TITLE"),
             JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
             Toolbox.loadIcon ("wrenchWarn.jpg"));
    
        if (response != JOptionPane.OK_OPTION)
          file = null;
      }
    }
    
    if (file != null)
      graph.exportCsv (file);
  }
}
