/*
 * Met when hardware bit 21 is set. Unlike Capabilities.hasHwStepper, a set hardware bit 27 does
 * not rule it out.
 */
package com.briririx.savvy.model;

/**
 * Requires stepper support
 */
public class StepperRequirement extends ResourceRequirement
{
  StepperRequirement()
  {
    super("FBE_REQ_STEPPER");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return (hardwareCapability & 0x00200000) == 0x00200000;
  }
}
