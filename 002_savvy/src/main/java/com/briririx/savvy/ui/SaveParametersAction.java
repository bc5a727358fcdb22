/*
 * Menu item whose action calls the device's beforeSave step; whether the item is clickable is
 * fixed by the flag passed to the constructor.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.IOException;

public class SaveParametersAction extends DMenuItem {
  private Device device;

  public SaveParametersAction(Device device, boolean enabled) {
    super(Toolbox.getString("MENU_DEV_SAVE_PARAMS_PL"));
    this.device = device;
    setEnabled(enabled);
  }

  @Override
  void performAction() throws IOException {
    device.beforeSave();
  }
}
