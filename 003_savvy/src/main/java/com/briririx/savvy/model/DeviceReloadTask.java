/*
 * Disables the device's Action, reloads the device and then applies the Action's changes. If the
 * reload throws, applyChanges is skipped and the error goes to the callback, which must not be
 * null.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class DeviceReloadTask implements Runnable
{
  final Action action;
  final ProgressListener callback;
	final Device device;

  DeviceReloadTask(Device device, Action action, ProgressListener callback)
  {
    this.action = action;
    this.callback = callback;
		this.device = device;
  }

  @Override
  public void run()
  {
    try
    {
      // Lockout edits, etc.
      action.setEnabled(false);

      device.reload();
      action.applyChanges();
    }
    catch (Exception e)
    {
      callback.reportError(e);
    }
  }
}
