/*
 * Needs Ser2 mode 3 together with hardware bit 28 (0x10000000); a match on only one of the two
 * words fails.
 */
package com.briririx.savvy.model;

public class FreqIoRequirement
	extends Requirement
{
	FreqIoRequirement()
	{
		super("FBE_REQ_FREQ_IO");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isFwSer2Mode3(firmwareCapabilities)
			&& ((hardwareCapabilities & 0x10000000) != 0));
	}
}
