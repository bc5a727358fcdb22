package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.EnumParameterPanel;
import com.briririx.savvy.ui.ParameterEditorPanel;
import com.briririx.savvy.ui.RadioParameterPanel;
import com.briririx.savvy.ui.ValueSpinnerPanel;

/**
 * Yaskawa parameter whose minimum, maximum, default, format and scale
 * depend on the values of one or more other parameters (identified by the
 * list of addresses below).
 */
public class YaskawaDependentType extends ParamType {

	/**
	 * Addresses of the parameters whose values select a row of the definition's dependency map.
	 * The order matches dependentValues and the map columns.
	 */
	private final int[] addresses;
	/**
	 * 1 shows a radio editor, 2 an enum editor, and any other value a spinner.
	 */
	private final int variant;
	
	YaskawaDependentType(final int[] addresses, int variant) {
		super("TYPE_YASKAWA_DEPENDENT");
		this.addresses = addresses;
		this.variant = variant;
	}

	@Override
	public ParameterEditorPanel createEditor(final Parameter param) {
		switch (variant) {
		case 1:
			return new RadioParameterPanel(param);
		case 2:
			return new EnumParameterPanel(param, false);
		default:
			return new ValueSpinnerPanel(param);
		}
	}

	@Override
	public DObject getValueType() {
		switch (variant) {
		case 1: return DObject.CHOICE;
		case 2: return DObject.ENUM;
		default: return DObject.NUMBER;
		}
	}

	@Override
	public double parse2(final Parameter param, String text) throws java.text.ParseException {
		double d = super.parse2(param, text);
		// When the base parse yields NaN, the text is parsed as a number in displayed units.
		if (Double.isNaN(d)) // fall back to plain numeric parsing
			d = param.getFormat().parse(text).doubleValue()/param.getScale();
		return d;
	}

	@Override
	public int[] getOptions(final Parameter p) {
		return addresses;
	}
	
	@Override
	public double getMinimum(final Parameter param) {
		return selectValue(param, param.info.minimums);
	}
	
	@Override
	public double getMaximum(final Parameter param) {
		return selectValue(param, param.info.maximums);
	}
	
	@Override
	public double getDefaultValue(final Parameter param) {
		return selectValue(param, param.info.steps);
	}

	@Override
	public java.text.DecimalFormat getFormat(final Parameter param) {
		final int matchIndex = findMatchIndex(param);
		return param.info.formats[matchIndex];
	}
	
	@Override
	public double getScale(final Parameter param) {
		final int matchIndex = findMatchIndex(param);
		return param.info.values[matchIndex];
	}
	
	private int findMatchIndex(final Parameter param) {
		// Refreshes dependentValues before they are compared with the map.
		param.updateDependencies();
		// When no row matches, index 0 is used.
		int iBestMatch = 0;
		int bestMatchWildcardCount = Integer.MAX_VALUE;
		
		// Each row of the map holds the expected values of the dependent
		// parameters. A range entry (1288) takes two cells, a lower and an
		// upper limit; the cells after it are read one place further on.
		// Integer.MIN_VALUE is a wildcard that matches any value; among the
		// matching rows the one with the fewest wildcards wins.

		// iOffset starts at 0 for each row, so a matched 1288 range only shifts the cells of its
		// own row.
		for (int i=0; i<param.info.dependencyMap.length; i++) {
			int iOffset = 0;
			// cycle through the parameter map to find the entry that matches all of the parameter values
			boolean isMatch = true;
			int illegalCount = 0;
			for (int ii=0; ii<addresses.length; ii++) {
				int iiData = (int)param.dependentValues[ii];
				int iiAddress = addresses[ii];
				// The 1288 entry must fall inclusively between the two cells [ii] and [ii+1] of
				// the row.
				if (iiAddress==1288) {
					if (iiData<param.info.dependencyMap[i][ii] ||
							iiData>param.info.dependencyMap[i][ii+1]) {
						isMatch = false;
						break;
					} else
						iOffset = 1;
				} else {
					if (param.info.dependencyMap[i][ii+iOffset]==Integer.MIN_VALUE)
						illegalCount++;
					else if (iiData!=param.info.dependencyMap[i][ii+iOffset]) {
						isMatch = false;
						break;
					}
				}
			}
			if (isMatch) {
				// Found a match. If it has fewer illegals than another match, use it instead of the other one.
				if (illegalCount<bestMatchWildcardCount) {
					bestMatchWildcardCount = illegalCount;
					iBestMatch = i;
				}
			}
		}
		return iBestMatch;
	}
	
	/**
	 * Same row matching as findMatchIndex, but rows whose value is NaN are skipped. This can make
	 * it pick a different row than the format and scale use.
	 */
	private double selectValue(final Parameter param, final double[] values) {
		param.updateDependencies();
		double value = Double.NaN;
		
		// See explanation of algorithm in findMatchIndex().
		
		int bestMatchWildcardCount = Integer.MAX_VALUE;
		for (int i=0; i<param.info.dependencyMap.length; i++) {
			int iOffset = 0;
			// cycle through the parameter map to find the entry that matches all of the parameter values
			boolean isMatch = true;
			int illegalCount = 0;
			for (int ii=0; ii<addresses.length; ii++) {
				int iiData = (int)param.dependentValues[ii];
				int iiAddress = addresses[ii];
				if (iiAddress==1288) {
					if (iiData<param.info.dependencyMap[i][ii] ||
							iiData>param.info.dependencyMap[i][ii+1]) {
						isMatch = false;
						break;
					} else
						iOffset = 1;
				} else {
					if (param.info.dependencyMap[i][ii+iOffset]==Integer.MIN_VALUE)
						illegalCount++;
					else if (iiData!=param.info.dependencyMap[i][ii+iOffset]) {
						isMatch = false;
						break;
					}
				}
			}
			if (isMatch) {
				// Found a match. If it has fewer illegals than another match, use it instead of the other one.
				if (illegalCount<bestMatchWildcardCount && !Double.isNaN(values[i])) {
					bestMatchWildcardCount = illegalCount;
					value = values[i];
				}
			}
		}
		// With no usable match, defaults[0] is used even for the minimum and maximum.
		if (Double.isNaN(value)) // no usable match; return the default value from map index 0
			value = param.info.steps[0];
		return value;
	}
	
}
