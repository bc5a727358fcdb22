/*
 * Needs the firmware Series 2 field equal to 4 plus hardware bit 26 or 27. For example, hardware
 * 0x04000000 matches, but Series 2 mode 2 never does.
 */
package com.briririx.savvy.model;

/**
 * Requires firmware Series 2 mode 4 and hardware flag 26 or 27.
 */
public class EncoderRequirement extends ResourceRequirement
{
  EncoderRequirement()
  {
    super("FBE_REQ_ENC");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer2Mode4(firmwareCapability) &&
            ((hardwareCapability & 0x04000000) != 0 ||
                    (hardwareCapability & 0x08000000) != 0);
  }
}
