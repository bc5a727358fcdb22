/*
 * Matches when Ser1 is mode 2, 3, 4, 5 or 8, or Ser2 is mode 2; hardware is ignored. Each helper
 * compares a whole nibble, so e.g. Ser1 mode 6 fails.
 */
package com.briririx.savvy.model;

public class ModbusMasterRequirement
	extends Requirement
{
	ModbusMasterRequirement()
	{
		super("FBE_REQ_MBUS_MASTER");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isFwSer1Mode2(firmwareCapabilities)
						|| Capabilities.isFwSer2Mode2(firmwareCapabilities)
						|| Capabilities.isFwSer1Mode4(firmwareCapabilities)
						|| Capabilities.isFwSer1Mode3(firmwareCapabilities)
						|| Capabilities.isFwSer1Mode5(firmwareCapabilities)
						|| Capabilities.isFwSer1Mode8(firmwareCapabilities));
	}
}
