/*
 * Met when either Series field equals 1 or firmware bit 31 is set. Unlike the comms server check,
 * bit 30 alone does not count.
 */
package com.briririx.savvy.model;

/**
 * Requires firmware Modbus slave support.
 */
public class ModbusSlaveRequirement extends ResourceRequirement
{
  ModbusSlaveRequirement()
  {
    super("FBE_REQ_MBUS_SLAVE");
  }

  @Override
  public boolean matches(int firmwareCapability, int hardwareCapability)
  {
    return Capabilities.isFwSer1Mode1(firmwareCapability)
            || Capabilities.isFwSer2Mode1(firmwareCapability) ||
            (firmwareCapability & 0x80000000) != 0;
  }
}
