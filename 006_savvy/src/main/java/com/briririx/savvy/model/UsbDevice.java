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

  public int applyParameter (Device d, Parameter p) throws IOException
  {
    if (p == null) return -1;
    // Phantom devices apply the value locally and report -1, the same result as a null parameter.
    if (d.isPhantom())
    {
      p.applyLocally();
      return -1;
    }
    int mapping = p.device.portMap.lookup(p.id);
    return Device.sendViaPort (mapping, d, p);
  }

}
