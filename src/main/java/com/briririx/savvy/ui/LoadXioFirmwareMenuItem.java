/*
 * Menu item that confirms an XIO firmware write for one Firmware target and then starts it. The
 * dialog has the general red warning and a choice between the latest image and a file from disk.
 * For the latest image it uses getFirmwareStream, the same method the recovery-firmware item uses.
 * On Proceed, the stream goes to an XioFirmwareLoader on a new thread, which reads target and
 * parent back from this item.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XioFirmwareFileFilter;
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

/**
 * Loads XIO firmware.
 */
public class LoadXioFirmwareMenuItem extends DMenuItem {

  final Firmware target;
  final Component parent;

  public LoadXioFirmwareMenuItem(Component parent, Firmware target, boolean enabled) {
    super(Toolbox.getString("MENU_LOAD_XIO_FIRMWARE"), parent);
    this.parent = parent;
    this.target = target;
    this.setEnabled(enabled);
  }

  @Override
  void performAction() throws FileNotFoundException {

    JLabel lab0 = new JLabel(Toolbox.getString("WARN_FIRMWARE_GENERAL"));
    lab0.setForeground(Palette.WARNING_RED);

    // The latest image is preselected, and the group keeps the two options exclusive.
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
    // Only Proceed (index 0) gives true. Cancel returns 1 and closing the window returns -1.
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
        // The chooser starts in the directory remembered under xioFirmware-dir and uses
        // XioFirmwareFileFilter.
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("xioFirmware-dir", ""));
        chooser.setFileFilter(new XioFirmwareFileFilter());
        int option = chooser.showOpenDialog(parent);
        if (option == JFileChooser.APPROVE_OPTION) {
          // The directory is remembered only after an approved choice. A cancelled chooser leaves
          // stream null.
          Toolbox.prefs.put("xioFirmware-dir", chooser.getCurrentDirectory().getAbsolutePath());
          File selectedFile = chooser.getSelectedFile();
          stream = new FileInputStream(selectedFile);
        }
      } else {
        // retrieve the image
        stream = target.getFirmwareStream();
      }

      // A null stream starts no loader thread.
      if (stream != null) {
        final XioFirmwareLoader l = new XioFirmwareLoader(this, stream);
        final Thread t = new Thread(l);
        t.setName("xio firmware loader");
        t.start();
      }
    }
  }
}
