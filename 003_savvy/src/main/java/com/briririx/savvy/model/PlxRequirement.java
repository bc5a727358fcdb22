/*
 * Matches when Capabilities reports the DIO or AIO option in the hardware word; firmware bits are
 * ignored.
 */
package com.briririx.savvy.model;

public class PlxRequirement
	extends Requirement
{
	PlxRequirement()
	{
		super("FBE_REQ_PLX");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isDioFlag(hardwareCapabilities)
					|| Capabilities.isAioFlag(hardwareCapabilities));
	}
}
