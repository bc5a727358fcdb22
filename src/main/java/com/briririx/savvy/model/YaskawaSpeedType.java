/*
 * Formats a speed whose scale, decimal places and unit label all follow dependentValues[0], which
 * updateDependencies refreshes before each read. format2 multiplies the stored value by the scale
 * and parse2 divides by it, so the two stay inverse for the same dependent value.
 */
package com.briririx.savvy.model;

/**
 * Yaskawa speed parameter whose scale, format and unit depend on the value
 * of another parameter.
 */
public class YaskawaSpeedType extends MeterParameterType {

	YaskawaSpeedType() {
		super("TYPE_YASKAWA_SPEED");
	}
	
	@Override
	public String format2(final Parameter p, final double d, final boolean isUnit, final boolean isOptionalCaption) {
		// NaN prints as an empty string, with no unit.
		return Double.isNaN(d) ? "" : getFormat(p).format(d*getScale(p))+(isUnit?" "+getUnitLabel(p):"");
	}
	
	@Override
	public double parse2(final Parameter p, String s) throws java.text.ParseException {
		return getFormat(p).parse(s).doubleValue()/getScale(p);
	}
	
	@Override
	public double getResolution(final Parameter p, double maxLabel) {
		// Gives one step of the last shown digit in stored units: "#0.00" with scale 0.01 gives
		// 0.01/0.01 = 1.
		return Math.pow(10.0, -p.getFormat().getMaximumFractionDigits())/getScale(p);
	}
	
	@Override
	public double getScale(final Parameter param) {
		// A value of 0 or 1 gives 0.01, and 2 to 39 gives 1. At 40 and above the ten-thousands
		// digit decides: 12345 gives 1, so the scale is 0.1, and 30000 or more gives 0.001.
		param.updateDependencies();
		final int key = (int)param.dependentValues[0];
		if (key==0 || key==1)
			return 0.01;
		else if (key<40)
			return 1;
		else {
			final int key2 = ((int)param.dependentValues[0])/10000;
			if (key2==0)
				return 1;
			else if (key2==1)
				return 0.1;
			else if (key2==2)
				return 0.01;
			else
				return 0.001;
		}
	}
	
	@Override
	public String getUnitLabel(final Parameter p) {
		// Values of 40 and above get no unit label.
		p.updateDependencies();
		if (p.dependentValues[0]==0)
			return "Hz";
		else if (p.dependentValues[0]==1)
			return "%";
		else if (p.dependentValues[0]<40)
			return "RPM";
		else
			return "";
	}
	
	@Override
	public java.text.DecimalFormat getFormat(final Parameter param) {
		param.updateDependencies();
		if (param.dependentValues[0]==0)
			return new java.text.DecimalFormat("#0.00");
		else if (param.dependentValues[0]==1)
			return new java.text.DecimalFormat("#0.00");
		else if (param.dependentValues[0]<40)
			return new java.text.DecimalFormat("#0");
		else {
			// Uses the same grouping as getScale, so the decimals match the scale: key 2 gives two
			// decimals for scale 0.01.
			final int key = ((int)param.dependentValues[0])/10000;
			if (key==0)
				return new java.text.DecimalFormat("#0");
			else if (key==1)
				return new java.text.DecimalFormat("#0.0");
			else if (key==2)
				return new java.text.DecimalFormat("#0.00");
			else
				return new java.text.DecimalFormat("#0.000");
		}
	}
	
	@Override
	public int[] getOptions(final Parameter p) {
		return new int[] {
				1282
		};
	}
	
	@Override
	public boolean isBitwise(final Parameter p) { return false; }
	
	@Override
	public boolean isIndexed(final Parameter p) {
		return false;
	}
	
	@Override
	public boolean isNumeric(final Parameter p) {
		return false;
	}
	
}
