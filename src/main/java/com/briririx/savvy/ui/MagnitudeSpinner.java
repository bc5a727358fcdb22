/*
 * Spinner over doubles whose step size follows the value's order of magnitude. Its text switches
 * to scientific format above 1000, through DoubleFormatterFactory and StepSizeListener.
 */
package com.briririx.savvy.ui;

import java.text.DecimalFormat;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class MagnitudeSpinner extends JSpinner {
	static final DecimalFormat plainFormat = new DecimalFormat();
	static final DecimalFormat scientificFormat = new DecimalFormat("0.#E0");

	SpinnerNumberModel model;
	public MagnitudeSpinner(double value, double minimum, double maximum) {
		model = new SpinnerNumberModel(
			value, minimum, maximum, stepFor(value));
		setModel(model);
		((JSpinner.DefaultEditor)getEditor()).getTextField().setFormatterFactory(new DoubleFormatterFactory(this));
		addChangeListener(new StepSizeListener(this));
	}
	/**
	 * One tenth of the nearest power of ten. For 250, log10 gives 2.4, which rounds to 2, so the
	 * step is 10. For 0.05 the step is 0.01. For 0, log10 is negative infinity and the step is 0.
	 */
	final double stepFor(double value) {
		return 0.1 * (Math.pow(10, Math.round(Math.log10(value))));
	}
	public double getNumber() {
		return ((Double)getValue()).doubleValue();
	}
}
