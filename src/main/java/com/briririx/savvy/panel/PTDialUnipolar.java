package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

/**
 * Concrete {@link PTDial Dial} with a range appropriate for displaying
 * non-negative parameter values.
 */
public class PTDialUnipolar extends PTDial {
	
	
	/**
	 * Determine the appropriateness for this tile type to display a parameter
	 * 
	 * @param p  the Parameter of interest
	 * @return true if the tile is generally appropriate.
	 */
	public static boolean isRecommended(Parameter p) {
		// A current value of exactly zero also counts as unipolar.
		if (p.info.kind == ParamType.ANALOG && p.getValue() >= 0.0) {
			return true;
		}
		return false;
	}

	/**
	 * Create a new Unipolar Meter tile for a supplied context
	 * 
	 * @param ptd  the instance descriptor
	 * @param p  the Parameter of interest
	 */
	public PTDialUnipolar(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#toString()
	 */
	@Override
	public String toString() {
		return "Unipolar meter tile";
	}


	/* (non-Javadoc)
	 * @see PTMeter#getMinValue()
	 */
	@Override
	public double getMinValue() {
		// Clamps the value the edit dialog starts from to zero or more.
		return Math.max(0.0,super.getMinValue());
	}
	
	/* (non-Javadoc)
	 * @see PTDial#getSweepOffset()
	 */
	@Override
	protected float getSweepOffset() {
		return -160;
	}

	/* (non-Javadoc)
	 * @see PTDial#angleForValue(double)
	 */
	@Override
	protected double angleForValue(double value) {
		// Scales by getUpperBound, not getRange; a bound of 200 puts 100 at 0 degrees. A bound of 0
		// yields infinity or NaN.
		return -160 + 320 * value / getUpperBound();
	}
}
