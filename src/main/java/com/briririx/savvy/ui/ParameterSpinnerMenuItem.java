package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import javax.swing.JSpinner;

/** 
 * Popup menu item for jumping to a specific parameter on a full sized
 * parameter chooser dialog.
 */
public class ParameterSpinnerMenuItem extends DMenuItem {
	private Parameter parameter;
	
	private JSpinner spinner;
	
	public ParameterSpinnerMenuItem(JSpinner spinner, Parameter parameter) {
		super(parameter.getName());
		this.spinner = spinner;
		this.parameter = parameter;
	}
	
	@Override
	void performAction() {
		// The spinner is given the parameter object itself as its value.
		spinner.setValue(parameter);
	}
	
}
