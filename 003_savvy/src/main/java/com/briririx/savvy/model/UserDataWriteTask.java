/*
 * Writes the device's user data to the writer with UserData.defaultSink and reports any exception
 * to the progress callback, which must be non-null.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.io.PrintWriter;

class UserDataWriteTask implements Runnable
{
  final PrintWriter writer;
  final ProgressListener callback;
	final Device device;

  UserDataWriteTask(Device device, PrintWriter writer, ProgressListener callback)
  {
    this.writer = writer;
    this.callback = callback;
		this.device = device;
  }

  @Override
  public void run()
  {
    try
    {
      device.userData.writeTo(writer, UserData.defaultSink);
    }
    catch (Exception e)
    {
      callback.reportError(e);
    }
  }
}
