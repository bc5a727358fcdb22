/*
 * Gives the spinner's text field a new DoubleFormatter bound to the same spinner each time a
 * default formatter is requested.
 */
package com.briririx.savvy.ui;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

class DoubleFormatterFactory extends DefaultFormatterFactory {
	final MagnitudeSpinner spinner;
	DoubleFormatterFactory(MagnitudeSpinner spinner) {
		super();
		this.spinner = spinner;
	}
	public JFormattedTextField.AbstractFormatter getDefaultFormatter() {
		return new DoubleFormatter(spinner);
	}
}
