/*
 * Met when the firmware Series 1 or Series 2 field equals 1, or when firmware bit 31 or bit 30 is
 * set. Hardware capability is not consulted.
 */
package com.briririx.savvy.model;

/**
 * Requires firmware comms server support.
 */
public class CommsServerRequirement extends ResourceRequirement
{
  CommsServerRequirement()
  {
    super("FBE_REQ_COMMS_SERVER");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer1Mode1(firmwareCapability) ||
            Capabilities.isFwSer2Mode1(firmwareCapability) ||
            (firmwareCapability & 0x80000000) != 0 || (firmwareCapability & 0x40000000) != 0;
  }
}
