/*
 * Shows a value scaled by dependentValues[0], with one or two decimals chosen by
 * dependentValues[1]; getOptions lists addresses 1488 and 1288.
 */
package com.briririx.savvy.model;

/**
 * Yaskawa U1-03 value whose scale follows the first dependent value and
 * whose precision depends on the second.
 */
public class YaskawaU103Type extends MeterParameterType {

	YaskawaU103Type() {
		super("TYPE_YASKAWA_U103");
	}
	
	@Override
	public double getScale(final Parameter param) {
		// isSpecialRange runs first and refreshes the dependencies, so dependentValues[0] is
		// current when the next line reads it.
		final boolean special = isSpecialRange(param);
		// Divides by 819200 in the special range and by 81920 otherwise, so a dependentValues[0]
		// of 8192 gives 0.01 or 0.1.
		return param.dependentValues[0]/(8192*(special ? 100 : 10));
	}
	
	@Override
	public java.text.DecimalFormat getFormat(final Parameter param) {
		return isSpecialRange(param) ?
				new java.text.DecimalFormat("#0.00") :
				new java.text.DecimalFormat("#0.0");
	}

	@Override
	public int[] getOptions(final Parameter param) {
		return new int[] {1488, 1288};
	}
	
	private boolean isSpecialRange(final Parameter param) {
		param.updateDependencies();
		final int key = (int)param.dependentValues[1];
		// The range is special when the second value is at most 6, from 32 to 39, or from 66 to
		// 70.
		return key<=6 || (key>=32 && key<=39) || (key>=66 && key<=70);
	}

	@Override
	public boolean isBitwise(final Parameter p) { return false; }
	
	@Override
	public boolean isIndexed(final Parameter p) {
		return false;
	}
	
}
