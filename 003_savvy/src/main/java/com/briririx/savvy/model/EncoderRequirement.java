/*
 * Needs Ser2 mode 4 plus hardware bit 26 or 27, so any word pair DualEncoderRequirement accepts
 * also passes here.
 */
package com.briririx.savvy.model;

public class EncoderRequirement
	extends Requirement
{
	EncoderRequirement()
	{
		super("FBE_REQ_ENC");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isFwSer2Mode4(firmwareCapabilities)
					&& (((hardwareCapabilities & 0x04000000) != 0)
					|| ((hardwareCapabilities & 0x08000000) != 0)));
	}
}
