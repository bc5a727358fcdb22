/*
 * Runs the IPL procedure and shows its text result in a dialog. Any exception it throws is shown
 * in an error dialog instead.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class IplRunner implements Runnable
{
  IplRunner(IplDeviceItem parent)
  {
  }
  
  @Override
  public void run()
  {
    try
    {
      String result = com.briririx.savvy.Ipl.runIpl();
      ResultDialog.show("IPL Results", result);
    }
    catch (Exception ex)
    {
      Toolbox.showErrorDialog(ex);
    }
  }
}
