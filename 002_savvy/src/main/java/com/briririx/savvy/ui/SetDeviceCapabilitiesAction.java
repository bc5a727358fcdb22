/*
 * Menu item that lets the device's program edit its capabilities. Only when editCapabilities
 * returns true does it reconnect the device and schedule a delayed rediscovery at the device's
 * address.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Discoverer;

import java.io.IOException;

public class SetDeviceCapabilitiesAction extends DMenuItem {
  private Device device;
  public SetDeviceCapabilitiesAction(Device device) {
    super("Set Device Capabilities");
    this.device = device;
    setIcon(Toolbox.getIcon("factory.gif"));
  }

  @Override
  void performAction() throws IOException {
    if (device.getProgram().editCapabilities()) {
      device.reconnect();
      Discoverer.discoverDelayed(device.getAddress(), 3);
    }
  }
}
