/*
 * Shows a speed whose stored value is divided by a factor set by parameter 109, its only
 * dependency: 60 when it is up to 100, 30 up to 200, and 15 above. format2 and parse2 apply the
 * factor in opposite directions, and getGranularity scales the display step by it.
 */
package com.briririx.savvy.model;

import java.text.ParseException;

public class Odp2SpeedType extends MeterParameterType
	{
	
	/* package */ Odp2SpeedType ()
		{
		super ("TYPE_ODP2_SPEED");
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

			// For example, a stored 1800 with parameter 109 at 150 uses factor 30 and shows 60.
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
		return granularity * getUnitDivisor (p);
		}


	private double getUnitDivisor (Parameter p)
		{
		// Refreshes dependentValues so index 0 holds the current value of parameter 109.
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

	
	public int[] getDependencies (Parameter par)
		{ return new int[] {109}; }
	
	}
