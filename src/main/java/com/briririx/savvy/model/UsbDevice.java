package com.briririx.savvy.model;

import java.io.IOException;
import java.net.InetAddress;

public class UsbDevice extends IpDeviceAddress
{
  public UsbDevice (InetAddress address)
  {
    super(address);
  }

  public String toString()
  {
    return "USB/" + address.getHostAddress();
  }

  public boolean equals (Object obj)
  {
    if (!(obj instanceof UsbDevice)) return false;
    UsbDevice addr = (UsbDevice) obj;
    // Equality compares only the address. Another address type holding the same InetAddress is
    // never equal to this.
    return address.equals(addr.address);
  }

  public int hashCode()
  {
    int hc = super.hashCode();
    // Offset from the parent hash; equal addresses still hash equally.
    return hc + 42;
  }

  public boolean isSerial()
  {
    return true;
  }

  public int requestValue (Device d, Parameter p) throws IOException
  {
    if (p == null) return -1;
    // A phantom device has no connection: nothing is polled, the parameter keeps its local value.
    if (d.isPhantom())
    {
      return -1;
    }
    // As IpDeviceAddress: the read request is encoded by the parameter's transfer type.
    return Device.sendViaPort (p.info.range.buildReadRequest(p.id), d, p);
  }

}
