package com.briririx.savvy.model;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 
 * <p>Represents an Internet address for reaching a stream-based device
 */
public class IpDeviceAddress
  extends DeviceAddress
{
  protected final InetAddress address;

  public IpDeviceAddress(InetAddress address)
  {
    this.address = address;
  }

  public boolean isStreamed()
  {
    return true;
  }

  public InetAddress getInetAddress()
  {
    return address;
  }

  public String toString()
  {
    return address.getHostAddress();
  }

  public boolean equals(Object o)
  {
    if(!(o instanceof IpDeviceAddress))
      return false;
    IpDeviceAddress other = (IpDeviceAddress)o;
    return address.equals(other.address);
  }

  public int hashCode()
  {
    // The null check here differs from equals() and toString(), which do not check for null.
    return address != null ? address.hashCode() : 0;
  }

  public int requestValue( Device owner, Parameter param )
    throws IOException
  {
    // -1 signals that nothing was sent.
    if(param == null)
    {
      return -1;
    }
    
    // A phantom device has no connection: the parameter reads its value from the phantom itself.
    if(owner.isPhantom())
    {
      param.updateFromDevice();
      return -1;
    }

    // The read request is encoded by the parameter's transfer type; the reply goes to the parameter.
    return Device.sendViaPort(param.info.range.buildReadRequest(param.id), owner, param);
  }
}
