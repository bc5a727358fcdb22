package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

/**
 * Concrete {@link PTDial Dial} with fixed range appropriate for displaying
 * Percentage values, which are looked up as {@link ParamType#ANALOG}
 * parameters with a {@link Parameter#getUnitLabel()} of "%"
 */
public class PTDialPercentUnipolar extends PTDial {
	
	
	/**
	 * Determine the appropriateness for this tile type to display a parameter
	 * 
	 * @param p  the Parameter of interest
	 * @return true if the tile is generally appropriate.
	 */
	public static boolean isRecommended(Parameter p) {
		// Complement of the bipolar percent test: a current value of zero or above selects this
		// tile.
		if (p.info.kind == ParamType.ANALOG && p.getUnitLabel().equals("%") && p.getValue() >= 0.0) {
			return true;
		}
		return false;
	}

	/**
	 * Create a new Unipolar Percentage Meter tile for a supplied context
	 * 
	 * @param ptd  the instance descriptor
	 * @param p  the Parameter of interest
	 */
	public PTDialPercentUnipolar(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#toString()
	 */
	@Override
	public String toString() {
		return "Unipolar percentage meter tile";
	}

	/* (non-Javadoc)
	 * @see PTMeter#getMaxValue()
	 */
	@Override
	public double getMaxValue() {
		return Math.min(10500.0,super.getMaxValue());
	}


	/* (non-Javadoc)
	 * @see PTMeter#getMinValue()
	 */
	@Override
	public double getMinValue() {
		return Math.max(0.0,super.getMinValue());
	}
	
	/* (non-Javadoc)
	 * @see PTDial#getSweepOffset()
	 */
	@Override
	protected float getSweepOffset() {
		// The sweep starts at the far-left stop, 160 degrees counter-clockwise from the top.
		return -160;
	}

	/* (non-Javadoc)
	 * @see PTDial#angleForValue(double)
	 */
	@Override
	protected double angleForValue(double value) {
		// Spreads 0..10500 over -160..+160 degrees; 5250 gives 0, which is straight up.
		return -160 + 320 * value / 10500.0;
	}
}
