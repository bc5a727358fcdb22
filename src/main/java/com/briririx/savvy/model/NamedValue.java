package com.briririx.savvy.model;

/**
 * A name paired with a value.
 */
public class NamedValue
{

	/**
	 * The name and value are final and are set once in the constructor.
	 */
	public final String name;
	public final double value;

	/**
	 * Construct a NamedValue with the given name and value.
	 *
	 * @param n the name of the value.
	 * @param v the value.
	 */
	public NamedValue(String n, double v) {
		name = n;
		value = v;
    }
}
