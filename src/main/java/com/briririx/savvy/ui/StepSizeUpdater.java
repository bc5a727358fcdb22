package com.briririx.savvy.ui;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Listens for spinner value changes and updates its step size to the magnitude of the value. */
class StepSizeUpdater implements ChangeListener {

	// -----------------------------------------------------------------
	// * INSTANCE DATA

	final ScalerSpinner spinner;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR

	/* package */ StepSizeUpdater (ScalerSpinner spinner) {
		this.spinner = spinner;
		// A null spinner fails here, so the listener is never attached.
		Objects.requireNonNull(spinner);
	}

	// -----------------------------------------------------------------
	// * stateChanged

	/* internal interface ChangeListener */
	public void stateChanged(ChangeEvent e) {
		// Runs after every value change, so the next arrow click moves by a tenth of the new
		// value's magnitude.
		double value = spinner.getDoubleValue();
		spinner.model.setStepSize(spinner.computeStepSize(value));
	}
	
}
