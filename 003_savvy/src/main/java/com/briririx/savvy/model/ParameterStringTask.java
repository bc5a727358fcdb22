package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

/**
 * Sets a parameter from text; exceptions go to the callback, so the callback must not be null.
 */
class ParameterStringTask implements Runnable
{
  final Parameter parameter;
  final String value;
  final ErrorListener callback;

  ParameterStringTask(Device device, Parameter parameter, String value, ErrorListener callback)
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
      callback.onError(e);
    }
  }
}
