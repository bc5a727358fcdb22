/*
 * Exports a trace chart as sampled CSV. A picker panel with sample-period and export-period combo
 * boxes, preselected from prefs, sits beside a CSV save dialog that opens in the last export
 * directory. On approval the directory is saved and overwriting must be confirmed. Only after that
 * are the two indices stored, mapped to milliseconds and passed to exportSampledCsv.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.CsvFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.TraceChart;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SampledTrendCsvExportAction extends DMenuItem {

  /**
   * The array order must match the switch cases below: the index is both stored in prefs and
   * mapped to milliseconds.
   */
  private static final String[] samplePeriods = new String[] {"100 ms", "1 s",
      "1 min"}, exportPeriods = new String[] {"1 min", "5 mins", "20 mins",
      "1 hour", "2 hours"};

  private TraceChart trendSource;

  public SampledTrendCsvExportAction(TraceChart trendSource) {
    super(Toolbox.getString("MENU_EXPORT_SAMPLED_TREND_CSV"));
    this.trendSource = trendSource;
  }

  @Override
  void performAction() {

    JPanel pickerPanel = new JPanel(new GridBagLayout());
    pickerPanel.setBackground(ViewUtils.WHITE);
    pickerPanel.setBorder(BorderFactory.createEtchedBorder());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2, 5, 2, 5);
    gbc.anchor = GridBagConstraints.EAST;
    // With gridx fixed and gridy left RELATIVE, each component added goes below the previous one
    // in that column. The two labels stack in column 0 and the two combos in column 1, giving two
    // aligned rows.
    gbc.gridx = 0;
    pickerPanel.add(new JLabel(Toolbox.getString("LABEL_SAMPLE_PERIOD")), gbc);
    pickerPanel.add(new JLabel(Toolbox.getString("LABEL_EXPORT_PERIOD")), gbc);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 1;
    JComboBox sampleCombo = new JComboBox(samplePeriods);
    // Default index 1 selects "1 s" on first use. The export combo's default of 1 likewise selects
    // "5 mins".
    sampleCombo.setSelectedIndex(Toolbox.prefs.getInt("Export-csv-sample-period",
        1));
    sampleCombo.setBackground(ViewUtils.WHITE);
    pickerPanel.add(sampleCombo, gbc);
    JComboBox exportCombo = new JComboBox(exportPeriods);
    exportCombo.setSelectedIndex(Toolbox.prefs.getInt("Export-csv-export-period",
        1));
    exportCombo.setBackground(ViewUtils.WHITE);
    pickerPanel.add(exportCombo, gbc);

    // The FlowLayout wrapper shows the picker at its preferred size in the chooser's accessory
    // area.
    JPanel selectorPanel = new JPanel();
    selectorPanel.add(pickerPanel);

    // check target filename:
    File target = null;
    JFileChooser jfc = new JFileChooser(Toolbox.prefs.get("Export-csv-dir", ""));
    jfc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_EXPORT_FILE"));
    jfc.setFileFilter(new CsvFileFilter());
    jfc.setAccessory(selectorPanel);
    int result = jfc.showSaveDialog(trendSource.getFrame());

    // The directory is saved on approval even if overwriting is then declined.
    if (result == JFileChooser.APPROVE_OPTION) {
      Toolbox.prefs.put("Export-csv-dir", jfc.getCurrentDirectory()
          .getAbsolutePath());
      target = Toolbox.getSelectedFile(jfc);
      if (target.exists()) {
        int answer = JOptionPane.showConfirmDialog(trendSource.getFrame(), Toolbox
            .getString("DIALOG_OVERWRITE"), Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox
                .getIcon("wrenchWarn.jpg"));
        // OK_OPTION equals YES_OPTION, so OK keeps the target, while Cancel or closing the dialog
        // drops it.
        if (answer != JOptionPane.YES_OPTION)
          target = null;
      }
    }

    if (target != null) {
      // The combo indices are saved only when an export actually runs.
      Toolbox.prefs.putInt("Export-csv-sample-period", sampleCombo
          .getSelectedIndex());
      Toolbox.prefs.putInt("Export-csv-export-period", exportCombo
          .getSelectedIndex());

      int samplePeriodInMs = 0;
      // Index 0 gives 100 ms and index 2 gives 60000 ms (one minute). Index 1 and any other value
      // fall to 1000 ms.
      switch (sampleCombo.getSelectedIndex()) {
      case 0:
        samplePeriodInMs = 100;
        break;
      case 1:
      default:
        samplePeriodInMs = 1000;
        break;
      case 2:
        samplePeriodInMs = 60000;
        break;
      }
      int exportPeriodInMs = 0;
      // Each case is the label's length in milliseconds. For example, index 3 ("1 hour") gives 60
      // × 60 × 1000 = 3600000. Index 1 and any unexpected index fall to 300000 (5 minutes).
      switch (exportCombo.getSelectedIndex()) {
      case 0:
        exportPeriodInMs = 60000;
        break;
      case 1:
      default:
        exportPeriodInMs = 300000;
        break;
      case 2:
        exportPeriodInMs = 1200000;
        break;
      case 3:
        exportPeriodInMs = 3600000;
        break;
      case 4:
        exportPeriodInMs = 7200000;
        break;
      }

      // For example, the defaults "1 s" and "5 mins" pass 1000 and 300000.
      trendSource.exportSampledCsv(target, samplePeriodInMs, exportPeriodInMs);
    }

  }
}
