/*
 * Menu item that resets a device to a fixed factory IP address after a warning dialog that shows
 * the device's formatted serial. On OK it loads a firmware image for that serial. It then moves
 * the device's directory entry from its current address to the new one.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.IpDeviceAddress;

import java.io.IOException;
import java.net.InetAddress;

import javax.swing.JOptionPane;

public class ResetIpAddressAction extends DMenuItem {
  private Device device;
  public ResetIpAddressAction(Device device) {
    super("Reset IP Address to Factory Default");
    setIcon(Toolbox.getIcon("factory.gif"));
    this.device = device;
  }

  @Override
  void performAction() throws IOException {
    // The current address is read before anything changes, because moveDevice needs it as the
    // source of the move.
    DeviceAddress oldAddr = device.getAddress();
    // The argument is a numeric literal, so getByName only parses it and performs no name lookup.
    IpDeviceAddress newAddr = new IpDeviceAddress(InetAddress.getByName("10.189.189.189"));
    int serial = device.getFirmware2().getDeviceId();
    int resetConfirmation = JOptionPane.showConfirmDialog(null,
        new String[] {
        Toolbox.getString("DIALOG_RESET_ADDR_CONF1") + Device.formatMac(serial),
        Toolbox.getString("DIALOG_RESET_ADDR_CONF2")
    },
        Toolbox.getString("DIALOG_RESET_ADDR_CONF_TITLE"),
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg"));
    // Cancel or closing the warning leaves both the firmware and the directory untouched.
    if (resetConfirmation == JOptionPane.OK_OPTION) {
      Firmware.loadFirmwareImage(serial);
      Directory.moveDevice(oldAddr, newAddr);
    }
  }
}
