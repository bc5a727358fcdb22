/*
 * Has the given Connection write the device's details to the writer and reports any exception to
 * the progress callback, which must be non-null.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.io.PrintWriter;

class ExportWriteTask implements Runnable
{
  final Connection exporter;
  final PrintWriter writer;
  final ProgressListener callback;
	final Device device;

  ExportWriteTask(Device device, Connection exporter, PrintWriter writer, ProgressListener callback)
  {
    this.exporter = exporter;
    this.writer = writer;
    this.callback = callback;
		this.device = device;
  }

  @Override
  public void run()
  {
    try
    {
      exporter.writeDetails(device, writer);
    }
    catch (Exception e)
    {
      callback.reportError(e);
    }
  }
}
