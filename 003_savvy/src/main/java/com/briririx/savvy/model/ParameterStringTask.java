/*
 * Sets a parameter from text. The progress callback is handed to the parameter and also receives
 * any exception, so it must be non-null.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class ParameterStringTask implements Runnable
{
  final Parameter parameter;
  final String value;
  final ProgressListener callback;

  ParameterStringTask(Device device, Parameter parameter, String value, ProgressListener callback)
  {
    this.parameter = parameter;
    this.value = value;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    try
    {
      parameter.setValueFromText(value, callback);
    }
    catch (Exception e)
    {
      callback.reportError(e);
    }
  }
}
