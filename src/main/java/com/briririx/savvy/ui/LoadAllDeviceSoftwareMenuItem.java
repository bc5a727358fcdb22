/*
 * Menu item that loads software onto many devices in one operation. Its action builds a device
 * selection view with ModuleReadyFilter and shows it below a red warning in a Proceed/Cancel
 * dialog. On Proceed, the selected devices go to a DeviceSoftwareLoader on a new named thread.
 * That loader reads the frame field to place its error dialogs.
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

public class LoadAllDeviceSoftwareMenuItem extends DMenuItem {

  AbstractFrame frame;

  public LoadAllDeviceSoftwareMenuItem(AbstractFrame frame, boolean enabled) {
    super(Toolbox.getString("MENU_LOAD_DEV_SW_ALL"));
    this.setEnabled(enabled);
    this.frame = frame;
  }

  @Override
  void performAction() throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException {
    JLabel lab0 = new JLabel(Toolbox.getString("WARN_SOFTWARE_LOAD_GENERAL"));
    lab0.setForeground(Palette.WARNING_RED);

    GroupOperation op = new GroupOperation(new ModuleReadyFilter(), DMenuItem.LoadDeviceFirmwareAllEntry.class);
    JComponent comp = op.createView(400, 300);

    Box pane = new Box(BoxLayout.Y_AXIS);
    pane.add(lab0);
    pane.add(Box.createVerticalStrut(10));
    pane.add(comp);

    String[] options = new String[]{
        Toolbox.getString("BUTTON_PROCEED"),
        Toolbox.getString("BUTTON_CANCEL")
    };
    // showOptionDialog returns the index of the button pressed. Only Proceed (index 0) gives ok 1.
    // Cancel (1) and closing the window (-1) both give 0, and Cancel is the default button.
    int ok = 0 == JOptionPane.showOptionDialog(null,
        pane,
        Toolbox.getString("LABEL_LOAD_SOFTWARE_ALL"),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE,
        Toolbox.getIcon("wrenchWarn.jpg"),
        options,
        options[1]) ? 1 : 0;

    if (ok != 0) {
      ArrayList objects = op.getSelectedDevices();
      // An empty selection starts no thread.
      if (!objects.isEmpty()) {
        final DeviceSoftwareLoader l = new DeviceSoftwareLoader(this, objects);
        final Thread t = new Thread(l);
        t.setName("device software loader");
        t.start();
      }
    }
  }

}
