/*
 * Menu item that clears the chosen device's panel data. It passes the fixed argument 0x100 to
 * clear and shows the debug icon.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class ClearPanelDataItem extends DMenuItem
{
  private Device device;

  public ClearPanelDataItem(Device device)
  {
    super("Clear Panel Data");
    this.device = device;
    this.setIcon(Toolbox.getIcon("debug.gif"));
  }

  /**
   * Perform the swing action behind this menu item.
   */
  @Override
  void perform()
  {
    this.device.getPanelData().clear(0x100);
  }
}
