/*
 * Met when the firmware Series 2 field equals 2, or the Series 1 field equals 2, 3, 4, 5 or 8.
 * Hardware is ignored, and Series 1 mode 1 alone does not qualify.
 */
package com.briririx.savvy.model;

/**
 * Requires firmware Modbus master support.
 */
public class ModbusMasterRequirement extends ResourceRequirement
{
  ModbusMasterRequirement()
  {
    super("FBE_REQ_MBUS_MASTER");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer1Mode2(firmwareCapability) || Capabilities.isFwSer2Mode2(firmwareCapability) ||
            Capabilities.isFwSer1Mode4(firmwareCapability) || Capabilities.isFwSer1Mode3(firmwareCapability) ||
            Capabilities.isFwSer1Mode5(firmwareCapability) ||
            Capabilities.isFwSer1Mode8(firmwareCapability);
  }
}
