/*
 * Met when the firmware Series 2 field equals 5 and hardware bit 28 is set. Digital inputs and
 * frequency IO also require hardware bit 28.
 */
package com.briririx.savvy.model;

/**
 * Requires firmware Series 2 mode 5 and hardware flag 28.
 */
public class XdioRequirement extends ResourceRequirement
{
  XdioRequirement()
  {
    super("FBE_REQ_XDIO");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer2Mode5(firmwareCapability) &&
            (hardwareCapability & 0x10000000) != 0;
  }
}
