/*
 * Checks hardware capability bits. Mask 0x10 is labelled FBE_HW_4 and matches when any mask bit is
 * set in hardware. A zero mask makes construction throw.
 */
package com.briririx.savvy.model;

/**
 * Requires a single hardware capability flag.
 */
public class HardwareFlagRequirement extends ResourceRequirement
{

  private final int flagMask;

  HardwareFlagRequirement(int flagMask)
  {
    super("FBE_HW_" + Capabilities.firstSetBitIndex(flagMask));
    this.flagMask = flagMask;
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return (hardwareCapability & flagMask) != 0;
  }
}
