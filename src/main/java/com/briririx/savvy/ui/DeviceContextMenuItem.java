/*
 * Menu entry that, when chosen, builds a popup menu, lets the stored device fill it for the stored
 * location and mouse event, and shows it through ViewUtils at that event.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JPopupMenu;

public class DeviceContextMenuItem extends DMenuItem {
  private Device device;
  private Point2D location;
  private MouseEvent event;
  public DeviceContextMenuItem(Device device, Point2D location, MouseEvent event) {
    super(Toolbox.localize("MENU_SHOW_DEV_MENU"));
    this.device = device;
    this.location = location;
    this.event = event;
  }
  @Override
  void performAction() {
    // A new JPopupMenu for each action means entries from an earlier showing never pile up.
    JPopupMenu menu = new JPopupMenu();
    device.fillPopupMenu(menu, location, event);
    ViewUtils.showPopup(menu, event);
  }
}
