/*
 * Menu entry whose enabled state comes from its constructor flag. It resolves connections.dvg for
 * the stored mouse event through ViewUtils, passing a DeviceContext built around the stored
 * device.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;

public class ShowDeviceConnectionsMenuItem extends DMenuItem {
  private Device device;
  private MouseEvent event;
  public ShowDeviceConnectionsMenuItem(Device device, MouseEvent event, boolean enabled) {
    super(Toolbox.localize("MENU_DEVICE_CONNS"));
    this.device = device;
    this.event = event;
    setEnabled(enabled);
  }
  @Override
  void performAction() {
    ViewUtils.resolveTargetWithFile(event, "connections.dvg", new DeviceContext(device));
  }
}
