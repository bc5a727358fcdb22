/*
 * Menu item that writes firmware to many devices in one operation. It shows a device selection
 * built with ModuleEnabledFilter below a red warning in a Proceed/Cancel dialog. On Proceed, the
 * chosen devices go to a FirmwareAllLoader on a new thread, which uses the frame field as the
 * parent for its error dialogs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LoadAllFirmwareMenuItem extends DMenuItem {

  AbstractFrame frame;

  public LoadAllFirmwareMenuItem(AbstractFrame frame, boolean enabled) {
    super(Toolbox.getString("MENU_LOAD_FIRMWARE_ALL"));
    this.setEnabled(enabled);
    this.frame = frame;
  }

  @Override
  void performAction() throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException {
    JLabel lab0 = new JLabel(Toolbox.getString("WARN_FIRMWARE_GENERAL"));
    lab0.setForeground(Palette.WARNING_RED);

    GroupOperation op = new GroupOperation(new ModuleEnabledFilter(), DMenuItem.LoadFirmwareAllEntry.class);
    JComponent comp = op.createView(400, 300);

    Box pane = new Box(BoxLayout.Y_AXIS);
    pane.add(lab0);
    pane.add(Box.createVerticalStrut(10));
    pane.add(comp);

    String[] options = new String[]{
        Toolbox.getString("BUTTON_PROCEED"),
        Toolbox.getString("BUTTON_CANCEL")
    };
    // ok is 1 only for Proceed at index 0. Cancel (1) or closing the dialog (-1) gives 0.
    int ok = 0 == JOptionPane.showOptionDialog(null,
        pane,
        Toolbox.getString("LABEL_LOAD_FIRMWARE_ALL"),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE,
        Toolbox.getIcon("wrenchWarn.jpg"),
        options,
        options[1]) ? 1 : 0;

    if (ok != 0) {
      ArrayList objects = op.getSelectedDevices();
      // Nothing starts when no device is selected.
      if (!objects.isEmpty()) {
        final FirmwareAllLoader l = new FirmwareAllLoader(this, objects);
        final Thread t = new Thread(l);
        t.setName("firmware loader");
        t.start();
      }
    }
  }

}
