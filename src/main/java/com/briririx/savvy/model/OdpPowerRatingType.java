/*
 * Labels power in hp or kW according to the device's horsepower setting. The device must be a
 * DeviceODP, and the value is neither convertible nor adjustable.
 */
package com.briririx.savvy.model;

public class OdpPowerRatingType extends MeterParameterType
	{
	
	/* package */ OdpPowerRatingType ()
		{
		super ("TYPE_ODP_POWER_RATING");
		}

	
	public String getUnits (Parameter p)
		{
		String units = "";
		if (((DeviceODP)p.device).isHorsepower ())
			units = "hp";
		else
			units = "kW";
		return units;
		}


	public boolean isConvertible (Parameter par)
		{ return false; }
	
	public boolean isAdjustable (Parameter par)
		{ return false; }

	}
