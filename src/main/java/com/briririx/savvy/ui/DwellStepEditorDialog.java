/*
 * Builds the dwell-step editor that sits under the command list of the setpoint operation dialog:
 * a text field for the duration, a box of four time units and a setpoint box, each filled in from
 * the step being edited. When OK is pressed, the base dialog calls isValidInput, which passes all
 * three values to the step together and keeps the dialog open if the text is rejected.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class DwellStepEditorDialog extends SetpointOperationEditorDialog
{
	private JTextField dwellField;
	private JComboBox unitsBox;
	private JComboBox stepBox;
	
	DwellStepEditorDialog(SequenceDescriptor operation, ParameterEditorDialog2 program, int stepIndex)
	{
		super(operation, program, stepIndex);
	}
	
	protected Component createEditorPanel()
	{
		JPanel panel = new JPanel();
		panel.add(new JLabel(Toolbox.getString("DWELL_FOR")));
		dwellField = new JTextField(operation.getDwellText());
		dwellField.setMaximumSize(fieldSize);
		dwellField.setPreferredSize(fieldSize);
		dwellField.setMinimumSize(fieldSize);
		panel.add(dwellField);
		unitsBox = new JComboBox(new String[]{Toolbox.getString("TIME_SECS"), Toolbox.getString("TIME_MINS"),
			Toolbox.getString("TIME_HOURS"), Toolbox.getString("TIME_DAYS")});
		// The index comes from the step, and JComboBox throws IllegalArgumentException for
		// anything outside -1 to 3 here, so the stored units index must match these four entries.
		unitsBox.setSelectedIndex(operation.getUnitsIndex());
		panel.add(unitsBox);
		stepBox = new JComboBox(operation.getSetpointNames());
		stepBox.setSelectedIndex(operation.getSetpointIndex());
		panel.add(stepBox);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("DWELL_STEP")),
			BorderFactory.createEmptyBorder(5,5,5,5)));
			
		return panel;
	}
	
	protected boolean isValidInput()
	{
		boolean converted = operation.setDwell(dwellField.getText(), unitsBox.getSelectedIndex(), stepBox.getSelectedIndex());
		
		// On rejection the field goes back to the step's stored dwell text, so the user sees the
		// last accepted value while the base dialog beeps.
		if (!converted) dwellField.setText(operation.getDwellText());
		
		return converted;
	}
}
