/*
 * Debug menu action that passes the model array it was built with to device.checkModels. The array
 * is kept by reference, so any later change the caller makes to it is what gets checked.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class TestModelsAction extends DMenuItem
{
  private Device device;
  private Device$Model[] models;
  
  public TestModelsAction (Device device, Device$Model[] models)
  {
    super ("Test Models");
    this.device = device;
    this.models = models;
    setIcon (Toolbox.loadIcon ("debug.gif"));
  }
  
  @Override
  void performAction ()
  {
    device.checkModels (models);
  }
}
