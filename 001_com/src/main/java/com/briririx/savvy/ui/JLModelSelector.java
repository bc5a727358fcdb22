/*
 * Offers a combo box of the models from DeviceJL.getModels(), selects the first one, and places it
 * in the top-left grid cell of the base selector, anchored east.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.DeviceJL;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class JLModelSelector
    extends ModelSelectorBase
{
	private JComboBox modelCombo;

	public JLModelSelector(JDialog parent)
	{
		super(parent);

		modelCombo = new JComboBox<>(DeviceJL.getModels());
		modelCombo.setSelectedIndex(0);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		add(modelCombo, c);
	}


	@Override
	public Device$Model getSelectedModel()
	{
		// Wraps the selected item in a newly constructed Device$Model instead of returning the
		// combo's own item.
		return new Device$Model((Device$Model) modelCombo.getSelectedItem());
	}


	@Override
	public void setSelectedModel(Device$Model m)
	{
		// The combo is not editable, so an m that does not equal one of its items leaves the
		// selection unchanged.
		modelCombo.setSelectedItem(m);
	}
}
