/*
 * Writes the device's diagnostics to the writer and reports any exception to the progress
 * callback, which must be non-null.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.io.PrintWriter;

class DiagnosticsWriteTask implements Runnable
{
  final PrintWriter writer;
  final ProgressListener callback;
	final Device device;

  DiagnosticsWriteTask(Device device, PrintWriter writer, ProgressListener callback)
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
      device.diagnostics.writeDiagnostics(writer);
    }
    catch (Exception e)
    {
      callback.reportError(e);
    }
  }
}
