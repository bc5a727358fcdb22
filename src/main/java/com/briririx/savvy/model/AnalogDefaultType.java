/*
 * Analog parameter kind whose numeric value is always zero.
 */
package com.briririx.savvy.model;

public class AnalogDefaultType extends AnalogType implements Numeric {
				      
    AnalogDefaultType() {
        super();
    }

	public double getValue() {
		return 0;
	}
}
