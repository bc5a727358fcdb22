/*
 * Gives a ramp parameter a step size and a matching number of decimal places according to the
 * drive's frame size, and marks it as neither convertible nor adjustable.
 */
package com.briririx.savvy.model;

import java.text.DecimalFormat;

public class OdpRampType extends MeterParameterType
	{
	
	/* package */ OdpRampType ()
		{
		super ("TYPE_ODP2_RAMP");
		}


	/**
	 * Frame sizes 2 and 3 step by 0.01; all others step by 0.1.
	 */
	public double getIncrement (Parameter p)
		{
		double increment = 0;
		// The device must be a DeviceODP2 for this cast.
		switch (((DeviceODP2) p.device).getFrameSize ())
			{
			case 2:
			case 3:
				increment = 0.01;
				break;

			default:
				increment = 0.1;
				break;
			}
		return increment;
		}


	/**
	 * Decimal places match getIncrement: 2 for frame sizes 2 and 3, 1 otherwise.
	 */
	public DecimalFormat getFormat (Parameter p)
		{
		int incrementPlaces = 0;
		switch (((DeviceODP2) p.device).getFrameSize ())
			{
			case 2:
			case 3:
				incrementPlaces = 2;
				break;

			default:
				incrementPlaces = 1;
				break;
			}
		// For frame size 3 a value of 2.5 formats as "2.50"; for frame size 5 it shows as "2.5".
		DecimalFormat format = new DecimalFormat ("#0");
		if (incrementPlaces > 0)
			{
			format.setMinimumFractionDigits (incrementPlaces);
			format.setMaximumFractionDigits (incrementPlaces);
			}
		return format;
		}
	
	
	public boolean isConvertible (Parameter par)
		{ return false; }
	
	public boolean isAdjustable (Parameter par)
		{ return false; }
	
	}
