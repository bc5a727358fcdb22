/*
 * A number spinner whose step is a tenth of the power of ten nearest its value. StepSizeUpdater
 * resets the step after each change, and SpinnerFormatterFactory supplies the text field's
 * formatting.
 */
package com.briririx.savvy.ui;

import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/** A spinner that scales the step size with the magnitude of its number. */
public class ScalerSpinner extends JSpinner {

	static final DecimalFormat plainFormat = new DecimalFormat();
	/**
	 * Used by SpinnerFormatter once the value is above 1000.
	 */
	static final DecimalFormat scientificFormat = new DecimalFormat("0.#E0");

	SpinnerNumberModel model;

	// --------------------------------------------------------------------------
	// * ScalerSpinner (constructor)

	public ScalerSpinner(double value, double low, double high) {
		model = new SpinnerNumberModel(value, low, high, computeStepSize(value));
		setModel(model);
		JFormattedTextField field = ((DefaultEditor)getEditor()).getTextField();
		field.setFormatterFactory(new SpinnerFormatterFactory(this));
		addChangeListener(new StepSizeUpdater(this));
	}

	// --------------------------------------------------------------------------
	// * computeStepSize

	final double computeStepSize(double value) {
		// For example, 250 has a log10 of 2.40, which rounds to 2 and gives a step of 10. A value
		// of 0 gives a step of 0, and a negative value gives NaN, which rounds to 0 and gives a
		// step of 0.1.
		return .1 * Math.pow(10d, Math.round(Math.log10(value)));
	}

	// --------------------------------------------------------------------------
	// * getDoubleValue

	public double getDoubleValue() {
		// The model was built from doubles, so its value is a Double.
		return ((Double)getValue()).doubleValue();
	}

}
