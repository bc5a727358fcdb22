package com.briririx.savvy.ui;

/**
 * An object that holds a parameter's numeric value.
 */
public interface ValueHolder
{
	/**
	 * Set the parameter's value.
	 */
	public void setValue(double inVal);

	/**
	 * Get the parameter's value.
	 */
	public double getValue();

	/**
	 * Get the parameter's default value.
	 */
	public double getDefaultValue();

}
