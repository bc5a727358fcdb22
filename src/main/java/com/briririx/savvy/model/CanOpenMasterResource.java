package com.briririx.savvy.model;

/**
 * Requires the CANopen master capability. No capability bit for it is known, so no device meets
 * it on its own (a block that lists other resources can still match through them).
 */
public class CanOpenMasterResource extends ResourceRequirement
{
  CanOpenMasterResource()
  {
    super("FBE_REQ_CANOPEN_MASTER");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return false;
  }
}
