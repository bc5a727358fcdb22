/*
 * Menu item that, once triggered through the action handling inherited from DMenuItem, calls lock
 * on the one Device passed to its constructor.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;

public class DeviceLockMenuItem extends DMenuItem {

  private Component parent;
  private Device device;

  public DeviceLockMenuItem(Device device, Component parent) {
    super(Toolbox.getString("MENU_DEV_LOCK"), parent);
    this.device = device;
    this.parent = parent;
  }

  @Override
  void performAction() {
    device.lock();
  }

}
