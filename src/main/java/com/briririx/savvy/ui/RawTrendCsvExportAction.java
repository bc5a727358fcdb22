/*
 * Exports a trace chart's raw data as CSV. A save dialog opens in the last export directory from
 * prefs, with a CSV filter and a timestamp-format panel that starts at the stored index (3 by
 * default). On approval the directory is saved and an existing file must be confirmed. Only then
 * is the chosen format stored and the export run.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.TimestampFormat;
import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.TraceChart;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class RawTrendCsvExportAction extends DMenuItem {

  private TraceChart trendSource;

  public RawTrendCsvExportAction(TraceChart trendSource) {
    super(Toolbox.getString("MENU_EXPORT_RAW_TREND_CSV"));
    this.trendSource = trendSource;
  }

  @Override
  void performAction() {

    // check target filename:
    File target = null;
    JFileChooser jfc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", ""));
    jfc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
    jfc.setFileFilter(new CsvFileFilter());
    jfc.setAccessory(TimestampFormat.buildPanel(Toolbox.prefs.getInt(
        "Export-csv-timestamp-format", 3)));
    // The chart's frame is the parent, so the chooser is modal over the chart window.
    int result = jfc.showSaveDialog(trendSource.getFrame());

    if (result == JFileChooser.APPROVE_OPTION) {
      // The directory is remembered as soon as the dialog is approved, even if the user later
      // declines to overwrite.
      Toolbox.prefs.put("Export-csv-dir", jfc.getCurrentDirectory()
          .getAbsolutePath());
      target = Toolbox.getSelectedFile(jfc);
      if (target.exists()) {
        int answer = JOptionPane.showConfirmDialog(trendSource.getFrame(), Toolbox
            .getString("DIALOG_OVERWRITE"), Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox
                .getIcon("wrenchWarn.jpg"));
        // The dialog uses OK/Cancel, but OK_OPTION and YES_OPTION are both 0, so OK keeps the
        // target and Cancel or closing clears it.
        if (answer != JOptionPane.YES_OPTION)
          target = null;
      }
    }

    if (target != null) {
      // The timestamp format is saved only when an export actually runs.
      Toolbox.prefs.putInt("Export-csv-timestamp-format", TimestampFormat.selectedIndex());
      trendSource.exportRawCsv(target, TimestampFormat.selected());
    }

  }
}
