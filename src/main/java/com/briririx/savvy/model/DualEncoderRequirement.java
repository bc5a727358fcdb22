/*
 * Needs the firmware Series 2 field equal to 4 and hardware bit 27. Unlike the single-encoder
 * check, bit 26 alone is not enough.
 */
package com.briririx.savvy.model;

/**
 * Requires firmware Series 2 mode 4 and hardware flag 27.
 */
public class DualEncoderRequirement extends ResourceRequirement
{
  DualEncoderRequirement()
  {
    super("FBE_REQ_DUAL_ENC");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer2Mode4(firmwareCapability) &&
            (hardwareCapability & 0x08000000) != 0;
  }
}
