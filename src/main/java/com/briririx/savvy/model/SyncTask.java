package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

/**
 * Resets polling on the owner's device and reports any failure to the callback.
 */
class SyncTask implements Runnable
{
  final ProgressListener callback;
  final Firmware2000Device owner;

  SyncTask(Firmware2000Device owner, ProgressListener progressCallback)
  {
    this.owner = owner;
    this.callback = progressCallback;
  }

  @Override
  public void run()
  {
    try
    {
      owner.device.reconnect();
    }
    catch (Exception e)
    {
      // callback must not be null when resetPolling throws.
      callback.reportError(e);
    }
  }

}
