/*
 * Sets both the adjusted and the default value by drive model: Short.MAX_VALUE (32767) for compact
 * drives and 0 for standard, extended and high-power ones. The capability flags are tested in that
 * order and the first true one wins. Without a device, drive info or capabilities, the superclass
 * value is used.
 */
package com.briririx.savvy.model;

public class ModelZeroMaxParameter extends MeterParameterType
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
					return Short.MAX_VALUE;
				if (odpCaps.isExtended ())
					return 0.0;
				if (odpCaps.isHighPower ())
					return 0.0;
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
					return 0.0;
				if (odpCaps.isCompact ())
					return Short.MAX_VALUE;
				if (odpCaps.isExtended ())
					return 0.0;
				if (odpCaps.isHighPower ())
					return 0.0;
				}
			}
		return super.getDefaultValue (p);
		}

	}
