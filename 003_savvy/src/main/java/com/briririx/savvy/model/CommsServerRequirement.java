/*
 * Matches firmware words whose Ser1 or Ser2 nibble is mode 1, or that have bit 31 or bit 30 set;
 * hardware is ignored.
 */
package com.briririx.savvy.model;

public class CommsServerRequirement
	extends Requirement
{
	CommsServerRequirement()
	{
		super("FBE_REQ_COMMS_SERVER");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isFwSer1Mode1(firmwareCapabilities)
					|| Capabilities.isFwSer2Mode1(firmwareCapabilities)
					|| (firmwareCapabilities & 0x80000000) != 0
					|| (firmwareCapabilities & 0x40000000) != 0);
	}
}
