/*
 * Met when hardware bit 18 or bit 20 is set, the same two hardware checks that drive support
 * accepts. Firmware is ignored.
 */
package com.briririx.savvy.model;

/**
 * Requires PLX support
 */
public class PlxRequirement extends ResourceRequirement
{
  PlxRequirement()
  {
    super("FBE_REQ_PLX");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isBit18Set(hardwareCapability)
            || Capabilities.isBit20Value(hardwareCapability) ;
  }
}
