/*
 * Menu item that prompts for a device group and writes it to the device firmware. Firmware that
 * supports groups accepts the entered text as is. Otherwise the text must parse as a whole number,
 * and the parsed value is written back in plain decimal form.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

public class SetGroupAction extends DMenuItem {
  private Component component;
  private Device device;
  public SetGroupAction(Device device, Component component, boolean enabled) {
    super(Toolbox.getString("MENU_DEV_SET_GROUP"), component);
    this.device = device;
    this.component = component;
    setEnabled(enabled);
  }

  @Override
  void performAction() throws IOException {
    Firmware firmware = device.getFirmware2();
    if (firmware.supportsGroups()) {
      // The cast holds because, with null selection values, showInputDialog returns the typed
      // text, or null when cancelled.
      String serialNumber = (String) JOptionPane.showInputDialog(component,
        Toolbox.getString("LABEL_SET_GROUP_EXT"), Toolbox.getString("TITLE_SET_GROUP"),
          JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, null);
      // A null result (cancel or close) leaves the group unchanged.
      if (serialNumber != null) {
        firmware.setGroup(serialNumber);
      }
    } else {
      // numeric group in the range 0..255; invalid input re-opens the prompt
      String serialNumber = (String) JOptionPane.showInputDialog(component,
        Toolbox.getString("LABEL_SET_GROUP"), Toolbox.getString("TITLE_SET_GROUP"),
          JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, null);
      if (serialNumber != null) {
        try {
          int serNum = Integer.parseInt(serialNumber);
          // Writing the parsed value instead of the raw text normalizes the input: for example,
          // "007" parses to 7 and is sent as "7".
          if (serNum >= 0 && serNum <= 255) firmware.setGroup(Integer.toString(serNum));
          else {
            Toolbox.showWarning(Toolbox.getString("WARN_GROUP_RANGE"));
            runOnEventThread();
          }
        } catch (NumberFormatException e) {
          Toolbox.showWarning(Toolbox.getString("WARN_GROUP_RANGE"));
          runOnEventThread();
        }
      }
    }
  }
}
