/*
 * Converts between the spinner's text and a Double. Text is read with Double.parseDouble, and
 * values are printed in scientific form when the spinner's current value is above 1000, in plain
 * form otherwise.
 */
package com.briririx.savvy.ui;

import java.text.ParseException;
import java.util.Objects;

import javax.swing.text.DefaultFormatter;

/** Handles plain and scientific formatting of a custom spinner's value. */
class SpinnerFormatter extends DefaultFormatter {
	
	// -----------------------------------------------------------------
	// * INSTANCE DATA

	final ScalerSpinner spinner;
	
	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ SpinnerFormatter(ScalerSpinner spinner) {
		super();
		this.spinner = spinner;
		Objects.requireNonNull(spinner);
		setValueClass(Double.class);
	}

	// -----------------------------------------------------------------
	// * stringToValue

	/* override for AbstractFormatter interface */
	@Override
	public Object stringToValue(String s) throws ParseException {
		try {
			return Double.valueOf(Double.parseDouble(s));
		} catch (NumberFormatException e) {
			// Rethrowing as ParseException at offset 0 makes the formatted field treat the text as
			// invalid.
			throw new ParseException(s, 0);
		}
	}

	// -----------------------------------------------------------------
	// * valueToString

	/* override for DefaultFormatter */
	@Override
	public String valueToString(Object o) {
		// The format is chosen by the spinner's current value, not by o. For example, with a value
		// of 1500, the value prints as "1.5E3".
		return (spinner.getDoubleValue() > 1000)
			? ScalerSpinner.scientificFormat.format((Double)o)
			: ScalerSpinner.plainFormat.format((Double)o);
	}
	
}
