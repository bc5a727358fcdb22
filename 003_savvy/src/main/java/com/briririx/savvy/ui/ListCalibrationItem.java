/*
 * Menu item that shows the device's I/O calibration listing, as returned by listCalibration, in a
 * result dialog titled for calibration results.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class ListCalibrationItem extends DMenuItem
{
  
  private Device device;

  public ListCalibrationItem(Device device)
  {
    super("List I/O Calibration");
    this.device = device;
    this.setIcon(Toolbox.getIcon("factory.gif"));
  }
  
  /**
   * Perform the swing action behind this menu item.
   */
  @Override
  void perform()
  {
    ResultDialog.show("List I/O Calibration Results",
        this.device.listCalibration());
  }
}
