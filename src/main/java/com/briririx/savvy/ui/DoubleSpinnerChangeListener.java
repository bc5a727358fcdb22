/*
 * Resets the spinner's step size from its new value on every change; for example, moving from 3 to
 * 4 changes the step from 0.1 to 1.
 */
package com.briririx.savvy.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DoubleSpinnerChangeListener implements ChangeListener
{
    final DoubleSpinner spinner;
    
    DoubleSpinnerChangeListener(DoubleSpinner spinner)
	{ this.spinner = spinner; }

    public void stateChanged(ChangeEvent e)
    {
	double d = spinner.doubleValue();
	spinner.model.setStepSize(spinner.stepFor(d));
    }
    
}
