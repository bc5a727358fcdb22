package com.briririx.savvy.model;

/**
 * Something that has a numeric value.
 */
public interface Numeric {
	/**
	 * The numeric value of this object.
	 */
	public double getValue();
}
