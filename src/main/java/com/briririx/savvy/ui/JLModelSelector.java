/*
 * Offers the JL device models in one drop-down placed in the selector's grid, with the first model
 * selected at start; getModel and setModel read and move that selection.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.DeviceJL;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JDialog;

/*<ul type=disc><li>Class JLModelSelector</li>
  <br /><li><i>Description:</i>Model Chooser for JL devices</li>
  <br /><li><i>Responsibilities:</i><ul type=circle>
  <li>Static Model lookup</li>
  </ul></li>
</ul> */
public class JLModelSelector extends ModelSelector 
{
	public JLModelSelector(JDialog _dialog)
	{
		super(_dialog);
		// Needs at least one model in the list, or selecting index 0 fails.
		modelCombo.setSelectedIndex(0);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.EAST;
		add(modelCombo, gbc);
	}

	@Override
	public Device$Model getModel() 
	{
		// Returns a new Device$Model built from the selected entry rather than the combo's own
		// item.
		return new Device$Model((Device$Model) modelCombo.getSelectedItem());
	}

	@Override
	public void setModel(Device$Model mdl) 
	{
		modelCombo.setSelectedItem(mdl);
	}

	private JComboBox modelCombo = new JComboBox(DeviceJL.getModels());
}
