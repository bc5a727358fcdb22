/*
 * Menu item that confirms a recovery-firmware load for one Firmware target and then starts it. The
 * dialog always shows the general red warning. It adds an up-to-date notice when the target says
 * its firmware is current, and three more warning lines when the target is not compatible. Two
 * radio buttons choose between the latest image from the target and a file picked on disk. On
 * Proceed, the stream goes to a FirmwareLoader on a new thread, which reads target and parent back
 * from this item.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.FirmwareFileFilter;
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
import javax.swing.SwingConstants;

public class LoadFirmwareMenuItem extends DMenuItem {

  final Firmware target;
  final Component parent;

  public LoadFirmwareMenuItem(Component parent, Firmware target, boolean enabled) {
    super(Toolbox.getString("MENU_LOAD_FIRMWARE"), parent);
    this.parent = parent;
    this.target = target;
    this.setEnabled(enabled);
  }

  @Override
  void performAction() throws FileNotFoundException {
    // Read once, before the dialog is built, to decide whether the up-to-date notice is shown.
    final boolean uptodate = target.isFirmwareUpToDate();

    JLabel lab0 = new JLabel(Toolbox.getString("WARN_FIRMWARE_GENERAL"));
    lab0.setForeground(Palette.WARNING_RED);

    JLabel lab1 = new JLabel(
        Toolbox.getString("WARN_FIRMWARE_0"),
        Toolbox.getIcon("warn-yellow.gif"),
        SwingConstants.LEADING);
    JLabel lab2 = new JLabel(Toolbox.getString("WARN_FIRMWARE_1"));
    JLabel lab3 = new JLabel(Toolbox.getString("WARN_FIRMWARE_2"));

    // The ButtonGroup keeps the two choices exclusive. The latest image is preselected, so
    // choosing a file takes an explicit click.
    ButtonGroup group = new ButtonGroup();
    JRadioButton useLatest = new JRadioButton(Toolbox.getString("USE_LATEST"), true);
    group.add(useLatest);
    JRadioButton chooseFirm = new JRadioButton(Toolbox.getString("CHOOSE_FW"));
    group.add(chooseFirm);

    Box pane = new Box(BoxLayout.Y_AXIS);
    pane.add(lab0);
    pane.add(Box.createVerticalStrut(10));
    if (uptodate) {
      pane.add(new JLabel(Toolbox.getString("FW_UP_TO_DATE"), Toolbox.getIcon("upToDate.gif"), SwingConstants.LEADING));
      pane.add(Box.createVerticalStrut(10));
    }
    // The three extra warning lines are added for firmware that is not compatible.
    if (!target.isCompatible()) {
      pane.add(lab1);
      pane.add(lab2);
      pane.add(lab3);
      pane.add(Box.createVerticalStrut(10));
    }
    pane.add(useLatest);
    pane.add(chooseFirm);

    String[] options = new String[]{
        Toolbox.getString("BUTTON_PROCEED"),
        Toolbox.getString("BUTTON_CANCEL")
    };
    // Only Proceed (index 0) sets ok. Cancel returns 1 and closing the window returns -1.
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
        // The chooser starts in the directory stored under the Firmware-dir preference and shows
        // only files that FirmwareFileFilter accepts.
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Firmware-dir", ""));
        chooser.setFileFilter(new FirmwareFileFilter());
        int option = chooser.showOpenDialog(parent);
        if (option == JFileChooser.APPROVE_OPTION) {
          // The directory is saved only after a file is approved. Cancelling the chooser leaves
          // stream null.
          Toolbox.prefs.put("Firmware-dir", chooser.getCurrentDirectory().getAbsolutePath());
          File selectedFile = chooser.getSelectedFile();
          // A FileNotFoundException here propagates out of performAction, and no loader starts.
          stream = new FileInputStream(selectedFile);
        }
      } else {
        // retrieve firmware resource
        stream = target.getFirmwareStream();
      }

      // A null stream, from a cancelled chooser or a null result from getFirmwareStream, starts no
      // thread.
      if (stream != null) {
        final FirmwareLoader l = new FirmwareLoader(this, stream);
        final Thread t = new Thread(l);
        t.setName("firmware loader");
        t.start();
      }
    }
  }
}
