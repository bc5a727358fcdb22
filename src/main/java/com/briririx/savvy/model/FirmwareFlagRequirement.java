/*
 * Checks firmware capability bits. The label key comes from the mask's lowest set bit, so mask
 * 0x0040 gives FBE_FW_6. A zero mask makes construction throw.
 */
package com.briririx.savvy.model;

/**
 * Requires a single firmware capability flag.
 */
public class FirmwareFlagRequirement extends ResourceRequirement
{

  private final int flagMask;

  FirmwareFlagRequirement(int flagMask)
  {
    super("FBE_FW_" + Capabilities.firstSetBitIndex(flagMask));
    this.flagMask = flagMask;
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return (firmwareCapability & flagMask) != 0;
  }
}
