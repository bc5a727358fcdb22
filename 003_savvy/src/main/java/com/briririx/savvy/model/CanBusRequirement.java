/*
 * Matches when Capabilities.isPulseFlag finds the pulse option in the hardware word, ignoring
 * firmware bits entirely.
 */
package com.briririx.savvy.model;

public class CanBusRequirement
	extends Requirement
{
	CanBusRequirement()
	{
		super("FBE_REQ_CANBUS");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isPulseFlag(hardwareCapabilities));
	}
}
