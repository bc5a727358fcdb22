/*
 * Writes one parameter as XML to the writer and passes any exception to the error callback's
 * onError, so the callback must be non-null.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import java.io.PrintWriter;

class ParameterWriteTask implements Runnable
{
  final Parameter parameter;
  final PrintWriter writer;
  final ErrorListener callback;

  ParameterWriteTask(Device device, Parameter parameter, PrintWriter writer, ErrorListener callback)
  {
    this.parameter = parameter;
    this.writer = writer;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    try
    {
      parameter.writeXml(writer);
    }
    catch (Exception e)
    {
      callback.onError(e);
    }
  }
}
