/*
 * Runs on its own thread and loads software onto each selected device in turn, with one progress
 * monitor sized to the device count. For each device it refreshes the info and then passes that
 * device's latest software to its controller. If one device fails, the error is reported against
 * the owner's parent window and the loop moves on to the next device.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.util.ArrayList;

/*
 * Loads the software of each device in a background thread.
 */
class AllSoftwareLoader implements Runnable
{
  final ArrayList devices;
  final LoadAllSoftwareItem owner;
    
  AllSoftwareLoader(
      final LoadAllSoftwareItem _owner,
      final ArrayList _devices)
  {
    this.devices = _devices;
    this.owner = _owner;
  }

  @Override
  public void run()
  {
    // Progress is reported before each device with a post-increment, so the first device reports 0
    // and the last reports size minus 1.
    int ndx = 0;
    ProgressMonitor pm = new ProgressMonitor( this.devices.size());
    try
    {
      for (Object d : this.devices)
      {
        try {
          // A true return stops the whole run early, and the finally block still closes the
          // monitor.
          if (pm.setProgress(ndx++))
            return;
          Device dev = (Device) d;
          pm.setNote(
            Toolbox.getString("LOADING_DEV_SW") + dev.address);
          dev.refreshInfo();
          dev.getController().loadSoftware(
            dev.openLatestSoftware(),
            pm,
            true,
            false);
        }
        catch (Exception ex) {
          Toolbox.handleException(ex, this.owner.parent);
        }
      }
    }
    finally
    {
      pm.close();
    }
  }

}
