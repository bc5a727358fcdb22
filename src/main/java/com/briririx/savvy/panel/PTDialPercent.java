package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

/**
 * Concrete {@link PTDial Dial} with fixed range appropriate for displaying
 * Percentage values, which are looked up as {@link ParamType#ANALOG}
 * parameters with a {@link Parameter#getUnitLabel()} of "%"
 */
public class PTDialPercent extends PTDial {
	
	
	/**
	 * Determine the appropriateness for this tile type to display a parameter
	 * 
	 * @param p  the Parameter of interest
	 * @return true if the tile is generally appropriate.
	 */
	public static boolean isRecommended(Parameter p) {
		// Needs a negative current value, just like the parent dial; non-negative percent
		// parameters go to the unipolar percent tile instead.
		if (p.info.kind == ParamType.ANALOG && p.getUnitLabel().equals("%") && p.getValue() < 0.0) {
			return true;
		}
		return false;
	}

	/**
	 * Create a new Percentage Meter tile for a supplied context
	 * 
	 * @param ptd  the instance descriptor
	 * @param p  the Parameter of interest
	 */
	public PTDialPercent(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTMeter#toString()
	 */
	@Override
	public String toString() {
		return "Percentage meter tile";
	}

	/* (non-Javadoc)
	 * @see PTMeter#getMaxValue()
	 */
	@Override
	public double getMaxValue() {
		// Caps the range at 10500, the same scale angleForValue uses, so the limits and the needle
		// agree.
		return Math.min(10500.0,super.getMaxValue());
	}


	/* (non-Javadoc)
	 * @see PTMeter#getMinValue()
	 */
	@Override
	public double getMinValue() {
		return Math.max(-10500.0,super.getMinValue());
	}
	
	/* (non-Javadoc)
	 * @see PTDial#getSweepOffset()
	 */
	@Override
	protected float getSweepOffset() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see PTDial#angleForValue(double)
	 */
	@Override
	protected double angleForValue(double value) {
		// Fixed scale independent of getSpan: 10500 maps to 160 degrees, and 5250 to 80.
		return 160 * value / 10500.0;
	}
}
