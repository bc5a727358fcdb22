/*
 * Debug action for a DeviceYaskawaF7 that asks for a delay in milliseconds and shows the text
 * returned by readRateTest(100, delay) in an InfoWindow. A delay outside the allowed range shows a
 * message and schedules the action, so the prompt appears again.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceYaskawaF7;

import javax.swing.JOptionPane;

public class TestReadRateAction extends DMenuItem
{
  private DeviceYaskawaF7 device;

  public TestReadRateAction (DeviceYaskawaF7 device)
  {
    super ("Test Read Rate");
    this.device = device;
    setIcon (Toolbox.loadIcon ("debug.gif"));
  }
  
  @Override
  void performAction ()
  {
    String uncast
      = (String) JOptionPane.showInputDialog
        (null,
         "Delay between transactions (ms)",
         "Set Delay",
         JOptionPane.QUESTION_MESSAGE,
         Toolbox.loadIcon ("wrenchQuery.jpg"),
         null, null);
 
    if (uncast != null)
    {
      // Text that is not a number throws NumberFormatException. Only 0 to 100 inclusive is
      // accepted; 150, for example, gets the message and a new prompt.
      int delay = Integer.parseInt (uncast);
      if (delay < 0 || delay > 100)
      {
        Toolbox.showMessage ("range is 0 to 100 ms");
        scheduleAction ();
      }
      else
        InfoWindow.show
          ("Test Read Rate Results",
           device.readRateTest (100, delay));
    }
  }
}
