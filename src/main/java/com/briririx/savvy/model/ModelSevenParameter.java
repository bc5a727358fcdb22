/*
 * Gives the parameter a per-model value: 50 for compact drives and 7 for standard, extended and
 * high-power ones, used for both the adjusted and the default value. Flags are tested in that
 * order and the first true one wins. With no device, drive info or capabilities, the superclass
 * decides.
 */
package com.briririx.savvy.model;

public class ModelSevenParameter extends MeterParameterType
	{
	
	protected double getAdjustedValue(Device d, ParameterInfo pi)
		{
		if (d != null && d.hasDriveInfo ())
			{
			FbCapabilities odpCaps = d.getDriveInfo ().getCapabilities ();
			if (odpCaps != null)
				{
				if (odpCaps.isStandard ())
					return 7.0;
				if (odpCaps.isCompact ())
					return 50.0;
				if (odpCaps.isExtended ())
					return 7.0;
				if (odpCaps.isHighPower ())
					return 7.0;
				}
			}
		return super.getAdjustedValue(d, pi);
		}
	
	
	public double getDefaultValue (Parameter p)
		{
		if (p.device != null && p.device.hasDriveInfo ())
			{
			FbCapabilities odpCaps = p.device.getDriveInfo ().getCapabilities ();
			if (odpCaps != null)
				{
				if (odpCaps.isStandard ())
					return 7.0;
				if (odpCaps.isCompact ())
					return 50.0;
				if (odpCaps.isExtended ())
					return 7.0;
				if (odpCaps.isHighPower ())
					return 7.0;
				}
			}
		return super.getDefaultValue (p);
		}

	}
