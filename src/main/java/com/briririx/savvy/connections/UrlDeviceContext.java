/*
 * Extends the device context with a URL, given directly or resolved from a file name through
 * Toolbox.graphicsUrl. If resolution throws, the exception is logged and construction still
 * completes with the URL left null, so getUrl callers must handle null.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.net.URL;

/**
 *  Subclass of device-context which also holds a URL.
 */
public class UrlDeviceContext
extends DeviceContext
{
  private URL           url = null;


  public UrlDeviceContext(FunctionBlock block, URL data)
  {
    super(block);
    this.url = data;
  }


  public UrlDeviceContext(FunctionBlock block, String filename)
  {
    super(block);
    try
    { url = Toolbox.graphicsUrl(filename); }
    catch (Exception e)
    { Toolbox.logException(e); }
  }


  public UrlDeviceContext(Parameter parameter, URL data)
  {
    super(parameter);
    this.url = data;
  }


  public URL getUrl()
  { return this.url; }
}
