/*
 * Gives the spinner's text field a SpinnerFormatter bound to that spinner whenever the default
 * formatter is requested.
 */
package com.briririx.savvy.ui;

import java.util.Objects;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

class SpinnerFormatterFactory extends DefaultFormatterFactory {
	
	// -----------------------------------------------------------------
	// * INSTANCE DATA

	final ScalerSpinner spinner;
	
	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ SpinnerFormatterFactory(ScalerSpinner spinner) {
		super();
		this.spinner = spinner;
		Objects.requireNonNull(spinner);
	}

	// -----------------------------------------------------------------
	// * getDefaultFormatter
	
	/* override for DefaultFormatterFactory */
	@Override
	public JFormattedTextField.AbstractFormatter getDefaultFormatter() {
		// A new formatter on each call; the formatters share only the spinner.
		return new SpinnerFormatter(spinner);
	}
}
