package com.briririx.savvy.ui;

import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Floating point variant spinner widget, with corresponding data model.
 */
public class DoubleSpinner extends JSpinner
{
    /** Formatters shared by all spinners.
     */
    static final DecimalFormat plainFormat = new DecimalFormat();
    static final DecimalFormat scientificFormat = new DecimalFormat("0.#E0");
    SpinnerNumberModel model;

    /** Creates new spinner set to an initial value and min and max.
     * @param initialValue First return value
     * @param min Minimum bound
     * @param max Maximum bound
     * Knows when to turn on exponent notation.
     */
    public DoubleSpinner(double initialValue, double min, double max)
    {
	super();
	// The step is set from the starting value and changed by the change listener afterwards.
	model = new SpinnerNumberModel(initialValue, min, max, stepFor(initialValue));
	setModel(model);
	JFormattedTextField tf
	    = ((DefaultEditor) getEditor()).getTextField();
	tf.setFormatterFactory(new DoubleSpinnerFormatterFactory(this));
	addChangeListener(new DoubleSpinnerChangeListener(this));
    }

    /** Returns the right step size for this value.
     * @param value Given current value
     * @return Step size we want, 0.1 times the nearest power of 10
     */
    final double stepFor(double value)
    {
	// For 250, log10 is about 2.4, rounds to 2, giving a step of 10; negative values use their
	// magnitude and zero uses the step for 1.
	if (value == 0.0)
	    return 0.1;
	return 0.1 * Math.pow(10.0, Math.round(Math.log10(Math.abs(value))));
    }

    /**
     * Returns value of spinner.
     * @return Current value of spinner as double
     */
    public double doubleValue()
	{ return ((Double) getValue()).doubleValue(); }

}
