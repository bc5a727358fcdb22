/*
 * Met when the firmware Series 2 field equals 3 and hardware bit 28 is set; either condition alone
 * fails.
 */
package com.briririx.savvy.model;

/**
 * Requires firmware Series 2 mode 3 and hardware flag 28.
 */
public class FreqIoRequirement extends ResourceRequirement
{
  FreqIoRequirement()
  {
    super("FBE_REQ_FREQ_IO");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer2Mode3(firmwareCapability) && (hardwareCapability & 0x10000000) != 0;
  }
}
