/*
 * Both conditions must hold: the firmware Series 2 field (bits 24-27) equals 8 and hardware bit 28
 * is set. For example, firmware 0x08000000 with hardware 0x10000000 matches.
 */
package com.briririx.savvy.model;

/**
 * Requires firmware Series 2 mode 8 and hardware flag 28.
 */
public class DigitalInputsRequirement extends ResourceRequirement
{
  DigitalInputsRequirement()
  {
    super("FBE_REQ_DIGITAL_INPUTS");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer2Mode8(firmwareCapability) &&
            (hardwareCapability & 0x10000000) != 0;
  }
}
