/*
 * Shows a speed whose stored value is divided by a factor chosen from parameter 137, its only
 * dependency: 60 when that value is at most 100, 30 when it is at most 200, and 15 above. Parsing
 * multiplies by the same factor, and getGranularity gives one display step in stored units.
 */
package com.briririx.savvy.model;

import java.text.ParseException;

public class OdpSpeedType extends MeterParameterType
	{
	
	/* package */ OdpSpeedType ()
		{
		super ("TYPE_ODP_SPEED");
		}
	
	
	public boolean isConvertible (Parameter par)
		{ return false; }
	
	public boolean isAdjustable (Parameter par)
		{ return false; }

	public boolean isGraphable (Parameter par)
		{ return false; }

	
	
	public String format2 (Parameter p, double val,
		boolean verbose, boolean showOnIntPart)
		{
		String s = "";
		if (!Double.isNaN (val))
			{
			double unitRatio = getUnitDivisor (p);

			s = p.getFormat ().format (val / unitRatio);
			if (verbose)
				s += " " + p.getUnitLabel ();
			}
		return s;
		}

	
	public double parse2 (Parameter p, String s)
		throws ParseException
		{
		double viewedUnits = p.getFormat ().parse (s).doubleValue ();
		double unitRatio = getUnitDivisor (p);
		return viewedUnits * unitRatio;
		}


	/*
		Return the smallest step of the displayed value,
		expressed in stored units.
	*/
	public double getGranularity (Parameter p, double valuePeriod)
		{
		double granularity =
			Math.pow (10, -p.getFormat ().getMaximumFractionDigits ());
		// With two fraction digits and factor 60, one display step of 0.01 equals 0.6 stored
		// units.
		return granularity * getUnitDivisor (p);
		}


	private double getUnitDivisor (Parameter p)
		{
		// Updates dependentValues first so index 0 reflects the current value of parameter 137.
		p.updateDependencies ();

		double ud = 60.0;
		if (p.dependentValues [0] <= 100)
			ud = 60.0;
		else if (p.dependentValues [0] <= 200)
			ud = 30.0;
		else
			ud = 15.0;
		return ud;
		}


	public double getIncrement (Parameter p)
		{
		double increment = 0;

		// Parameters 45, 129 and 130 step by whole units; every other id steps by 0.1.
		switch (p.id)
			{
			case 45:
			case 129:
			case 130:
				increment = 1;
				break;

			default:
				increment = 0.1;
				break;
			}

		return increment;
		}

	
	public int[] getDependencies (Parameter par)
		{ return new int[] {137}; }
	
	}
