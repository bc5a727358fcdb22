/*
 * Needs Ser2 mode 4 and hardware bit 27 (0x08000000); stricter than EncoderRequirement, which also
 * accepts bit 26.
 */
package com.briririx.savvy.model;

public class DualEncoderRequirement
	extends Requirement
{
	DualEncoderRequirement()
	{
		super("FBE_REQ_DUAL_ENC");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isFwSer2Mode4(firmwareCapabilities)
								&& ((hardwareCapabilities & 0x08000000) != 0));
	}
}
