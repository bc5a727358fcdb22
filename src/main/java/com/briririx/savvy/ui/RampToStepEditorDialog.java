/*
 * Builds the ramp-to step editor: a text field for the target value, a setpoint box and a box of
 * rate units whose names come from the step, all set from the step's current values. isValidInput
 * passes the three values to setRampTo together, and rejected text keeps the dialog open.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class RampToStepEditorDialog extends SetpointOperationEditorDialog
{
	private JTextField rampToField;
	private JComboBox setpointBox;
	private JComboBox rateUnitsBox;
	
	RampToStepEditorDialog(SequenceDescriptor operation, ParameterEditorDialog2 program, int stepIndex)
	{
		super(operation, program, stepIndex);
	}
	
	protected Component createEditorPanel()
	{
		JPanel panel = new JPanel();
		panel.add(new JLabel(Toolbox.getString("RAMP_TO")));
		rampToField = new JTextField(operation.getRampToText());
		rampToField.setMaximumSize(fieldSize);
		rampToField.setPreferredSize(fieldSize);
		rampToField.setMinimumSize(fieldSize);
		panel.add(rampToField);
		setpointBox = new JComboBox(operation.getSetpointNames());
		setpointBox.setSelectedIndex(operation.getSetpointIndex());
		panel.add(setpointBox);
		rateUnitsBox = new JComboBox(operation.getRateUnitNames());
		// The unit names come from the step here, so getUnitsIndex must fall inside
		// getRateUnitNames or setSelectedIndex throws IllegalArgumentException.
		rateUnitsBox.setSelectedIndex(operation.getUnitsIndex());
		panel.add(rateUnitsBox);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("RAMP_STEP")),
			BorderFactory.createEmptyBorder(5,5,5,5)));
			
		return panel;
	}
	
	protected boolean isValidInput()
	{
		boolean converted = operation.setRampTo(rampToField.getText(), setpointBox.getSelectedIndex(), rateUnitsBox.getSelectedIndex());
		
		// Resets the field to the stored ramp text on failure, so the shown value matches what the
		// step still holds.
		if (!converted) rampToField.setText(operation.getRampToText());
		
		return converted;
	}
}
