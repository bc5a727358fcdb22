/*
 * Forces the adjusted value to 0 for standard, compact, extended and high-power drives, leaving
 * other drives and missing drive information to the superclass. The parameter is reported as fixed
 * when the capabilities mark a fixed configuration.
 */
package com.briririx.savvy.model;

public class ModelZeroLimitParameter extends EnumParameterType
	{
	
	protected double getAdjustedValue(Device d, ParameterInfo pi)
		{
		if (d != null && d.hasDriveInfo ())
			{
			FbCapabilities odpCaps = d.getDriveInfo ().getCapabilities ();
			if (odpCaps != null)
				{
				if (odpCaps.isStandard ())
					return 0.0;
				if (odpCaps.isCompact ())
					return 0.0;
				if (odpCaps.isExtended ())
					return 0.0;
				if (odpCaps.isHighPower ())
					return 0.0;
				}
			}
		return super.getAdjustedValue(d, pi);
		}

	
	public boolean isFixed (Parameter p)
		{
		return p.device != null &&
			p.device.hasDriveInfo () &&
			p.device.getDriveInfo ().getCapabilities ().isFixedConfig ();
		}

	}
