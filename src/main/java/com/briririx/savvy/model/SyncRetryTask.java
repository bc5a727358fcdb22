package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

/**
 * Resets polling on the owner's device and reports any failure to the callback.
 */
class SyncRetryTask implements Runnable
{
  final ProgressListener callback;
  final Firmware2000Device owner;

  SyncRetryTask(Firmware2000Device owner, ProgressListener progressCallback)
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
      // Same behavior as SyncTask: one reset attempt, and any failure goes to callback, which must
      // be non-null.
      callback.reportError(e);
    }
  }

}
