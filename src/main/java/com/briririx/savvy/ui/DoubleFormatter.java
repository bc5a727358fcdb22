/*
 * Converts spinner text to a Double and back. It formats in scientific notation while the
 * spinner's current number is above 1000, and in plain decimal otherwise.
 */
package com.briririx.savvy.ui;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

class DoubleFormatter extends DefaultFormatter {
	final MagnitudeSpinner spinner;
	DoubleFormatter(MagnitudeSpinner spinner) {
		super();
		this.spinner = spinner;
		setValueClass(Double.class);
	}
	public Object stringToValue(String text) throws ParseException {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException nfe) {
			throw new ParseException(text,0);
		}
	}
	/**
	 * The notation follows the spinner's current value, not the argument; at 1500 the value prints
	 * as 1.5E3, and at 1000 it prints plainly.
	 */
	public String valueToString(Object value) {
		return (spinner.getNumber() > 1000)
			? MagnitudeSpinner.scientificFormat.format((Double)value)
			: MagnitudeSpinner.plainFormat.format((Double)value);
	}
}
