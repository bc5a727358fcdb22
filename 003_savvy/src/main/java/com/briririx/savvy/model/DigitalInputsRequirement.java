/*
 * Needs both Ser2 mode 8 and hardware bit 28 (0x10000000); either one alone fails.
 */
package com.briririx.savvy.model;

public class DigitalInputsRequirement
	extends Requirement
{
	DigitalInputsRequirement()
	{
		super("FBE_REQ_DIGITAL_INPUTS");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isFwSer2Mode8(firmwareCapabilities)
							&& (hardwareCapabilities & 0x10000000) != 0);
	}
}
