/*
 * Builds the hold-step editor: a single box, filled from the step's name list with the true flag,
 * selects a condition index that OK stores on the step.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class HoldStepEditorDialog extends SetpointOperationEditorDialog
{
	private JComboBox holdBox;
	
	HoldStepEditorDialog(SequenceDescriptor operation, ParameterEditorDialog2 program, int stepIndex)
	{
		super(operation, program, stepIndex);
	}
	
	protected Component createEditorPanel()
	{
		JPanel panel = new JPanel();
		panel.add(new JLabel(Toolbox.getString("HOLD")));
		String[] list = operation.getStepNames(true);
		holdBox = new JComboBox(list);
		// Shows every entry at once instead of scrolling.
		holdBox.setMaximumRowCount(list.length);
		holdBox.setSelectedIndex(operation.getConditionIndex());
		panel.add(holdBox);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("HOLD_STEP")),
			BorderFactory.createEmptyBorder(5,5,5,5)));
		return panel;
	}
	
	protected boolean isValidInput()
	{
		// Only an index is stored and nothing is parsed, so there is no rejection path and the
		// dialog always closes on OK.
		operation.setConditionIndex(holdBox.getSelectedIndex());
		
		return true;
	}
}
