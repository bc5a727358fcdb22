/*
 * Matches firmware with Ser1 mode 3, 4, 5 or 8 or CAN mode 1 or 2. It also matches hardware that
 * reports DIO, AIO or Aux through Capabilities, whose decoding depends on hardware bit 0x4000.
 */
package com.briririx.savvy.model;

public class DriveRequirement
	extends Requirement
{
	DriveRequirement()
	{
		super("FBE_REQ_DRIVE");
	}

	@Override
	public boolean matches(
		int firmwareCapabilities, int hardwareCapabilities)
	{
		return (Capabilities.isFwSer1Mode4(firmwareCapabilities)
						|| Capabilities.isFwCanMode1(firmwareCapabilities)
						|| Capabilities.isFwSer1Mode3(firmwareCapabilities)
						|| Capabilities.isFwCanMode2(firmwareCapabilities)
						|| Capabilities.isFwSer1Mode5(firmwareCapabilities)
						|| Capabilities.isFwSer1Mode8(firmwareCapabilities)
			|| Capabilities.isDioFlag(hardwareCapabilities)
			|| Capabilities.isAioFlag(hardwareCapabilities)
			|| Capabilities.isAuxFlag(hardwareCapabilities));
	}
}
