/*
 * Runs one software load on its own thread. It creates a progress monitor with the loading note
 * and a size of 2, then passes the stream and the failsafe flag to the owner's device action. Any
 * exception is reported against the owner's parent component.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;

/*
 * Loads the device software in a background thread.
 */
class SoftwareLoaderThread implements Runnable
{
    final InputStream is;
    final boolean failsafe;
    final LoadSoftwareItem owner;
    
    SoftwareLoaderThread(
        final LoadSoftwareItem _owner,
        final InputStream stream,
        final boolean _failsafe)
    {
      this.is = stream;
      this.failsafe = _failsafe;
      this.owner = _owner;
    }
    
  @Override
  public void run()
  {
      try {
        ProgressMonitor pm = new ProgressMonitor(
          2, Toolbox.getString("LOADING_DEV_SW"));
            this.owner.deviceRef.loadSoftware(this.is, pm, true, failsafe);
        }
        catch (Exception ex) {
            Toolbox.handleException(ex, this.owner.parent);
        }
    }

}
