/*
 * Sets a new password on many devices at once. Every device from the directory is listed, in
 * sorted order, as a check box in a scrolling panel. Locked or unavailable devices are shown
 * disabled and marked with an icon. Radio buttons choose between the modify and the access
 * password, and both the panel and the buttons go into the new-password dialog. If that dialog
 * returns a password, it is sent to the firmware of each device whose box is still checked.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class SetAllPasswordsAction extends DMenuItem {
  private AbstractFrame parentComponent;
  public SetAllPasswordsAction(AbstractFrame parentComponent, boolean enabled) {
    super(Toolbox.getString("MENU_DEV_SET_PSWD_ALL"));
    setEnabled(enabled);
    this.parentComponent = parentComponent;
  }

  @Override
  void performAction() throws IOException {

    List devices = Directory.getDeviceList();
    // Sorting happens before the boxes are built because deviceBoxes is matched to this list by
    // index in the final loop.
    Collections.sort(devices, Directory.getSortComparator());

    JPanel message = new JPanel();
    ButtonGroup group = new ButtonGroup();
    JRadioButton accessRB = new JRadioButton(Toolbox.getString("RADIO_BUTTON_ACCESS"), false);
    // Modify starts selected, so the access flag passed to setPassword is false unless the user
    // switches.
    JRadioButton modifyRB = new JRadioButton(Toolbox.getString("RADIO_BUTTON_MODIFY"), true);
    group.add(modifyRB);
    message.add(modifyRB);
    group.add(accessRB);
    message.add(accessRB);

    DeviceListPanel devicePanel = new DeviceListPanel();
    // One grid row per device; with an empty list the row count is 0, which GridLayout accepts as
    // "any number of rows" because the column count is 1.
    devicePanel.setLayout(new GridLayout(devices.size(), 1));
    JCheckBox[] deviceBoxes = new JCheckBox[devices.size()];
    for (int i = 0; i < devices.size(); i++) {
      Device device = (Device) devices.get(i);
      // locked or unreachable devices are listed but cannot be selected
      boolean canSetPassword = !device.isLocked() && device.isAvailable();
      deviceBoxes[i] = new JCheckBox(device.getDisplayName());
      deviceBoxes[i].setSelected(canSetPassword);
      deviceBoxes[i].setEnabled(canSetPassword);
      deviceBoxes[i].setBackground(ViewUtils.WHITE);
      // Selectable devices go straight into the grid; the others are wrapped with a status icon,
      // and trailing glue keeps them left-aligned.
      if (canSetPassword) {
        devicePanel.add(deviceBoxes[i]);
      } else {
        Box hbox = Box.createHorizontalBox();
        hbox.setBackground(ViewUtils.WHITE);
        // A locked device gets the padlock even when it is also unavailable, so at most one icon
        // is shown per row.
        if (device.isLocked()) {
          hbox.add(new JLabel(Toolbox.getIcon("padlock.gif")));
        } else if (!device.isAvailable()) {
          hbox.add(new JLabel(Toolbox.getIcon("warn-red.gif")));
        }
        hbox.add(deviceBoxes[i]);
        hbox.add(Box.createHorizontalGlue());
        devicePanel.add(hbox);
      }
    }

    JScrollPane scrollPane = new JScrollPane(devicePanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(BorderFactory.createEtchedBorder());
    scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
    scrollPane.setColumnHeaderView(new JLabel(Toolbox.getString("LABEL_SET_PSWD_ALL")));
    scrollPane.setPreferredSize(new Dimension(400, 250));
    JPanel devicePaneWrapper = new JPanel(new BorderLayout());
    devicePaneWrapper.add(scrollPane, BorderLayout.CENTER);

    String password = PasswordDialog.promptNewPasswordWithExtra(parentComponent,
      Toolbox.getString("DIALOG_SET_PASSWORD_TITLE"), devicePaneWrapper, message);
    // When the dialog returns null, no device is contacted.
    if (password != null) {
      for (int i = 0; i < devices.size(); i++) {
        Device device = (Device) devices.get(i);
        // Disabled boxes were also left unselected and cannot be toggled, so they are skipped
        // here; index i refers to the same device as when the boxes were built.
        if (deviceBoxes[i].isSelected()) {
          Firmware firmware = device.getFirmware2();
          firmware.setPassword(password, accessRB.isSelected());
        }
      }
    }
  }
}
