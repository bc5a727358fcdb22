/*
 * Met by any one of seven checks: the firmware Series 1 field equals 3, 4, 5 or 8, firmware bit 20
 * is set, or hardware bit 18 or bit 20 is set. Series 1 modes 1 and 2 do not qualify.
 */
package com.briririx.savvy.model;

/**
 * Requires drive support from firmware or hardware.
 */
public class DriveRequirement extends ResourceRequirement
{
  DriveRequirement()
  {
    super("FBE_REQ_DRIVE");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer1Mode4(firmwareCapability) ||
            Capabilities.isBit20Set(firmwareCapability) ||
            Capabilities.isFwSer1Mode3(firmwareCapability) ||
            Capabilities.isFwSer1Mode5(firmwareCapability) ||
            Capabilities.isFwSer1Mode8(firmwareCapability) ||
            Capabilities.isBit18Set(hardwareCapability) ||
            Capabilities.isBit20Value(hardwareCapability) ;
  }
}
