/*
 * Menu item that sets one device's password. Radio buttons shown inside the new-password dialog
 * choose between the modify and the access password.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SetPasswordAction extends DMenuItem {
  private Component component;
  private Device device;
  public SetPasswordAction(Device device, Component component) {
    super(Toolbox.getString("MENU_DEV_SET_PSWD"), component);
    this.device = device;
    this.component = component;
  }

  @Override
  void performAction() throws IOException {
    Firmware deviceFirmware = device.getFirmware2();

    JPanel message = new JPanel();
    ButtonGroup group = new ButtonGroup();
    JRadioButton accessRB = new JRadioButton(Toolbox.getString("RADIO_BUTTON_ACCESS"), false);
    // Access is offered only when the firmware reports an access password; because modify starts
    // selected, a disabled access button keeps the flag passed to setPassword false.
    accessRB.setEnabled(deviceFirmware.hasAccessPassword());
    JRadioButton modifyRB = new JRadioButton(Toolbox.getString("RADIO_BUTTON_MODIFY"), true);
    group.add(modifyRB);
    message.add(modifyRB);
    group.add(accessRB);
    message.add(accessRB);

    String password = PasswordDialog.promptNewPassword(component,
      Toolbox.getString("DIALOG_SET_PASSWORD_TITLE"), message);
    // When the dialog returns null, nothing is sent to the firmware.
    if (password != null) {
      deviceFirmware.setPassword(password, accessRB.isSelected());
    }
  }
}
