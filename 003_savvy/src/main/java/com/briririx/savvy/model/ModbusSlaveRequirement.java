/*
 * Matches Ser1 or Ser2 mode 1, or firmware bit 31. It is the CommsServerRequirement test without
 * its bit 30 case.
 */
package com.briririx.savvy.model;

public class ModbusSlaveRequirement
	extends Requirement
{
	ModbusSlaveRequirement()
	{
		super("FBE_REQ_MBUS_SLAVE");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isFwSer1Mode1(firmwareCapabilities)
					|| Capabilities.isFwSer2Mode1(firmwareCapabilities)
					|| (firmwareCapabilities & 0x80000000) != 0);
	}
}
