package com.briririx.savvy.model;

/**
 * Yaskawa speed parameter that also depends on a second value, which
 * selects its maximum.
 */
public class YaskawaSpeedAltType extends YaskawaSpeedType {

	YaskawaSpeedAltType() {
		super();
	}
	
	@Override
	public int[] getOptions(final Parameter p) {
		// Index 1 of dependentValues holds address 1293, which selects the maximum.
		return new int[] {
				1282,
				1293
		};
	}
	
	@Override
	public double getMaximum(final Parameter p) {
		p.updateDependencies();
		// A second value of 2 or 5 sets the maximum at 5000. Every other value sets it at 6000.
		if (p.dependentValues[1]==2 || p.dependentValues[1]==5)
			return 5000;
		else
			return 6000;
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
