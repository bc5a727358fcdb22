/*
 * Menu item with a fixed label and icon that opens a new plotter frame for the device given at
 * construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class RunPlotterAction extends DMenuItem {
  private Device device;
  public RunPlotterAction(Device device) {
    super("Run Plotter");
    setIcon(Toolbox.getIcon("debug.gif"));
    this.device = device;
  }

  @Override
  void performAction() {
    new PlotterFrame(device);
  }
}
