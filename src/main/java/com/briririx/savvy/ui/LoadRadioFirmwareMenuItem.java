/*
 * Menu item that confirms a radio firmware load for one Firmware target and then starts it. The
 * dialog shows a red radio-specific warning and two radio buttons: the latest radio image from the
 * target, or a file picked on disk. On Proceed, the stream goes to a RadioFirmwareLoader on a new
 * thread, which calls programRadioFirmware on this item's target and reports errors over its
 * parent. Unlike the recovery-firmware item, this dialog has no compatibility or up-to-date
 * checks.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.RadioFirmwareFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class LoadRadioFirmwareMenuItem extends DMenuItem {

  final Firmware target;
  final Component parent;

  public LoadRadioFirmwareMenuItem(Component parent, Firmware target, boolean enabled) {
    super(Toolbox.getString("MENU_LOAD_RADIO_FIRMWARE"), parent);
    this.setIcon(Toolbox.getIcon("factory.gif"));
    this.parent = parent;
    this.target = target;
    this.setEnabled(enabled);
  }

  @Override
  void performAction() throws FileNotFoundException {

    JLabel lab0 = new JLabel(Toolbox.getString("WARN_FIRMWARE_RADIO"));
    lab0.setForeground(Palette.WARNING_RED);

    // The grouped buttons are exclusive and the latest image is preselected.
    ButtonGroup group = new ButtonGroup();
    JRadioButton useLatest = new JRadioButton(Toolbox.getString("USE_LATEST"), true);
    group.add(useLatest);
    JRadioButton chooseFirm = new JRadioButton(Toolbox.getString("CHOOSE_FW"));
    group.add(chooseFirm);

    Box pane = new Box(BoxLayout.Y_AXIS);
    pane.add(lab0);

    pane.add(Box.createVerticalStrut(10));

    pane.add(useLatest);
    pane.add(chooseFirm);

    String[] options = new String[]{
        Toolbox.getString("BUTTON_PROCEED"),
        Toolbox.getString("BUTTON_CANCEL")
    };
    // ok is true only when Proceed, index 0, is pressed. Cancel or closing the dialog leaves it
    // false.
    boolean ok = 0 == JOptionPane.showOptionDialog(null,
        pane,
        Toolbox.getString("WARNING"),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE,
        Toolbox.getIcon("wrenchWarn.jpg"),
        options,
        options[1]);

    InputStream stream = null;
    if (ok) {

      if (chooseFirm.isSelected()) {
        // The last directory is kept under its own radioFirmware-dir key, separate from the other
        // firmware choosers.
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("radioFirmware-dir", ""));
        chooser.setFileFilter(new RadioFirmwareFileFilter());
        int option = chooser.showOpenDialog(parent);
        if (option == JFileChooser.APPROVE_OPTION) {
          // The directory is stored only after a file is approved. A cancelled chooser leaves
          // stream null.
          Toolbox.prefs.put("radioFirmware-dir", chooser.getCurrentDirectory().getAbsolutePath());
          File selectedFile = chooser.getSelectedFile();
          stream = new FileInputStream(selectedFile);
        }
      } else {
        // retrieve the image
        stream = target.getRadioFirmwareStream();
      }

      // No thread starts unless a stream was obtained.
      if (stream != null) {
        final RadioFirmwareLoader l = new RadioFirmwareLoader(this, stream);
        final Thread t = new Thread(l);
        t.setName("radio firmware loader");
        t.start();
      }
    }
  }
}
