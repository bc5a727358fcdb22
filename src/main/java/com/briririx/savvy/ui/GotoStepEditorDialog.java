/*
 * Builds the goto-step editor. One box picks a target sequence from the owning program's sequence
 * names, and a second picks an entry from the step's name list taken with the false flag. OK
 * writes both selected indices back through setGotoTarget.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class GotoStepEditorDialog extends SetpointOperationEditorDialog
{
	private JComboBox targetStepBox, stepNameBox;
	
	GotoStepEditorDialog(SequenceDescriptor operation, ParameterEditorDialog2 program, int stepIndex)
	{
		super(operation, program, stepIndex);
	}
	
	protected Component createEditorPanel()
	{
		JPanel panel = new JPanel();
		panel.add(new JLabel(Toolbox.getString("GOTO")));
		targetStepBox = new JComboBox(this.program.getSequenceNames());
		targetStepBox.setMaximumRowCount(20);
		targetStepBox.setSelectedIndex(operation.getTargetSequenceIndex());
		panel.add(targetStepBox);
		String[] list = operation.getStepNames(false);
		stepNameBox = new JComboBox(list);
		// The row count equals the list length, so the whole list opens without a scrollbar.
		stepNameBox.setMaximumRowCount(list.length);
		stepNameBox.setSelectedIndex(operation.getConditionIndex());
		panel.add(stepNameBox);
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("GOTO_STEP")),
			BorderFactory.createEmptyBorder(5,5,5,5)));
		return panel;
	}
	
	protected boolean isValidInput()
	{
		// Always accepts, because both values come from fixed lists and no text is parsed. The
		// base commit then saves the name and closes the dialog.
		operation.setGotoTarget(targetStepBox.getSelectedIndex(), stepNameBox.getSelectedIndex());
		
		return true;
	}
}
