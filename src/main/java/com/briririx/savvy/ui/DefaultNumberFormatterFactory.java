/*
 * Hands out a new NumberFormatter backed by a default-locale DecimalFormat each time one is
 * requested; HexSpinner uses it for its decimal display.
 */
package com.briririx.savvy.ui;

import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

class DefaultNumberFormatterFactory extends DefaultFormatterFactory
{
    @Override
	public JFormattedTextField.AbstractFormatter getDefaultFormatter()
	{
		return new NumberFormatter(new DecimalFormat());
	}
}
