/*
 * Formatter factory that gives the spinner's text field a new DoubleSpinnerFormatter, bound to the
 * same spinner, each time a default formatter is requested.
 */
package com.briririx.savvy.ui;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

class DoubleSpinnerFormatterFactory extends DefaultFormatterFactory
{
    DoubleSpinner spinner;

    DoubleSpinnerFormatterFactory(DoubleSpinner spinner)
    {
	super();
	this.spinner = spinner;
    }

    public JFormattedTextField.AbstractFormatter getDefaultFormatter()
	{ return new DoubleSpinnerFormatter(spinner); }
}
