package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class UnknownType
extends Firmware
{
	/**
	 * A null device and version 0 mark firmware of unknown type.
	 */
	UnknownType()
	{
		super(null,0x0000);
	}
	public String getDescription()
	{
		return Toolbox.getString("UNKNOWN");
	}
}
