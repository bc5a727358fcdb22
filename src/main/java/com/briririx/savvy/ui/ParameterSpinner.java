/*
 * Spinner over a device's parameters (index 1–168) that uses ParameterSpinnerModel and the
 * popup-menu editor; getParameterIndex reports the selected parameter's id.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;

import javax.swing.JSpinner;

class ParameterSpinner extends JSpinner
{
	ParameterSpinner(Device d, int i, boolean unavailable)
	{
		super(new ParameterSpinnerModel(d, i, unavailable));
		setEditor(new ParameterSpinnerEditor(this));
	}
	
	public int getParameterIndex()
	{
		return ((Parameter) getValue()).id;
	}
}
