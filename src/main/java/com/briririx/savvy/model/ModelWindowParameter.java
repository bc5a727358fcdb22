/*
 * Chooses the adjusted value by drive model: 192 for compact drives and 1152 for standard,
 * extended and high-power ones, falling back to the superclass otherwise. The parameter is
 * reported as fixed when the drive's capabilities mark a fixed configuration.
 */
package com.briririx.savvy.model;

public class ModelWindowParameter extends ComboType
	{
	
	protected double getAdjustedValue(Device d, ParameterInfo pi)
		{
		if (d != null && d.hasDriveInfo ())
			{
			FbCapabilities odpCaps = d.getDriveInfo ().getCapabilities ();
			if (odpCaps != null)
				{
				if (odpCaps.isStandard ())
					return 1152.0;
				if (odpCaps.isCompact ())
					return 192.0;
				if (odpCaps.isExtended ())
					return 1152.0;
				if (odpCaps.isHighPower ())
					return 1152.0;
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
