/*
 * Offers the MC device models in one drop-down with the first model preselected; getModel wraps
 * the current choice in a new Device$Model.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.DeviceMC;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class MCModelSelector extends ModelSelector 
{
	public MCModelSelector(JDialog _dialog)
	{
		super(_dialog);
		modelCombo.setSelectedIndex(0);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.EAST;
		add(modelCombo, gbc);
	}

	@Override
	public Device$Model getModel() 
	{
		return new Device$Model((Device$Model) modelCombo.getSelectedItem());
	}

	@Override
	public void setModel(Device$Model mdl) 
	{
		// A model that is not in the list leaves the selection unchanged.
		modelCombo.setSelectedItem(mdl);
	}

	private JComboBox modelCombo = new JComboBox(DeviceMC.getModels());
}
