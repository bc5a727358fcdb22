/*
 * After every value change, sets the model's step size from the new value through stepFor, so one
 * step stays about a tenth of the value's magnitude.
 */
package com.briririx.savvy.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StepSizeListener implements ChangeListener {
	final MagnitudeSpinner spinner;
	StepSizeListener(MagnitudeSpinner spinner) {
		this.spinner = spinner;
	}
	public void stateChanged(ChangeEvent e) {
		double value = spinner.getNumber();
		spinner.model.setStepSize(spinner.stepFor(value));
	}
}
