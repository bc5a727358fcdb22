/*
 * Bundles the device a view or operation works on with, when there is one, a function block of
 * that device, plus an optional set of instance values. The constructors fill the pair from a
 * device, a block (taking the block's own device), both, a parameter, or another context.
 * setContext keeps the pair consistent by taking the device from the block when none is set yet.
 * Callers should check hasDevice or isActive before getDeviceInfo, because it dereferences the
 * device.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.util.Properties;

/**
 *  Holds a device and, optionally, a function block of that device.
 */

public class DeviceContext
{
  private Device            device = null;
  private FunctionBlock     context = null;
  private Properties        instances = null;


  public DeviceContext(Device device)
  { this.device = device; }


  public DeviceContext(FunctionBlock context)
  {
    this.context = context;
    // The block must not be null here, since its device is read right away.
    device = context.getDevice();
  }


  public DeviceContext(Device device, FunctionBlock context)
  {
    this.context = context;
    this.device = device;
  }


  public DeviceContext(Parameter parameter)
  {
    // A function-block parameter fills both fields from its group and device; any other parameter
    // sets only the device and leaves the context null.
    if (parameter.isFunctionBlock())
    {
      context = parameter.group;
      device  = parameter.device;
    }
    else
    {
      this.device = parameter.device;
    }
  }


  public DeviceContext()
  {}


  public DeviceContext(DeviceContext original)
  {
    // A null original yields an empty context; only device and context are copied, so instances
    // stays null.
    if(original != null)
    {
      this.device = original.device;
      this.context = original.context;
    }
  }


  public boolean hasDevice()
  { return device != null; }


  public Device getDevice()
  { return device; }


  public boolean isActive()
  { return ((device != null) && (device.hasProgram())); }


  public BlockContainer getDeviceInfo()
  { return device.getProgram(); }


  public void setDevice(Device device)
  { this.device = device; }


  public boolean hasContext()
  { return context != null; }


  public FunctionBlock getContext()
  { return context; }

  public void setContext(FunctionBlock context)
  {
    // With no device yet the block supplies it; otherwise the assert, checked only when assertions
    // are enabled, requires the block to belong to the current device.
    if (device == null)
    {
      this.context = context;
      device = context.getDevice();
    }
    else
    {
      assert(device == context.getDevice());
      this.context = context;
    }
  }

  /** Instance values named by 'I' in a model string; none unless set. */
  public boolean hasInstances()
  { return instances != null; }


  public Properties getInstances()
  { return instances; }

  @Override
  public String toString()
  { return "DContext[" + device + ", " + context + "]"; }

}
