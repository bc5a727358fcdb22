/*
 * Met only when firmware bit 29 (mask 0x20000000) is set; hardware capability is not consulted.
 */
package com.briririx.savvy.model;

/**
 * Requires Savvy panel support
 */
public class PanelRequirement extends ResourceRequirement
{
  PanelRequirement()
  {
    super("FBE_REQ_PANEL");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return (firmwareCapability & 0x20000000) != 0;
  }
}
