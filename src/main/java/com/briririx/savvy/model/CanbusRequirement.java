/*
 * Met when hardware capability bit 19 (mask 0x00080000) is set; the firmware value is ignored.
 */
package com.briririx.savvy.model;

/**
 * Requires the hardware CANbus capability.
 */
public class CanbusRequirement extends ResourceRequirement
{
  CanbusRequirement()
  {
    super("FBE_REQ_CANBUS");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return (hardwareCapability & 0x00080000) != 0;
  }
}
