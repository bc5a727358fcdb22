/*
 * Menu item for one capability value. Its label joins a localized prefix with that capability's
 * name, and choosing it passes the value and target frame to AppSettings.setCapability.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Capabilities;

public class SetCapabilityAction extends DMenuItem {
  private int capability;
  private AbstractFrame target;
  public SetCapabilityAction(int capability, AbstractFrame target) {
    super(Toolbox.getString("MENU_SET_CAPABILITY") + Capabilities.capabilityNameFor(capability));
    this.capability = capability;
    this.target = target;
  }

  @Override
  void performAction() {
    AppSettings.setCapability(capability, target);
  }
}
