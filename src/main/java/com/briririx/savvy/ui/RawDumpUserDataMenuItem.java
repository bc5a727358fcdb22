/*
 * Menu entry with a fixed English label and the debug.gif icon that shows the device's user-data
 * dump in an InfoWindow titled with the device's display name.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class RawDumpUserDataMenuItem extends DMenuItem {
  private Device device;
  public RawDumpUserDataMenuItem(Device d) {
    super("Raw Dump User Data");
    device = d;
    setIcon(Toolbox.loadIcon("debug.gif"));
  }
  @Override
  void performAction() {
    InfoWindow.show(device.getDisplayName(), device.getUserData().dump());
  }
}
