/*
 * Reads one saved user-data element at the given index into the device. The callback is passed on
 * to readFrom and also receives any thrown exception, so it must be non-null.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import org.w3c.dom.Element;

class ElementImportTask implements Runnable
{
  final Element element;
  final int index;
  final ErrorListener callback;
	final Device device;

  ElementImportTask(Device device, Element element, int index, ErrorListener callback)
  {
    this.element = element;
    this.index = index;
    this.callback = callback;
		this.device = device;
  }

  @Override
  public void run()
  {
    try
    {
      device.userData.readFrom(element, index, callback);
    }
    catch (Exception e)
    {
      callback.onError(e);
    }
  }
}
