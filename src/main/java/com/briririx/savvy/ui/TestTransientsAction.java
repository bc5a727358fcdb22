/*
 * Debug menu action that calls dumpParameters on the device it was built with; it shows no dialog
 * and takes no input.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class TestTransientsAction extends DMenuItem
{
  private Device device;

  public TestTransientsAction (Device device)
  {
    super ("Test Transients");
    this.device = device;
    setIcon (Toolbox.loadIcon ("debug.gif"));
  }
  
  @Override
  void performAction ()
  {
    device.dumpParameters ();
  }
}
