/*
 * Shows a single combo box of PL models next to a button that opens a PLModelDialog, and gives the
 * chosen model to callers through getModel and setModel. The locale check against the one country
 * code runs only once, when the class loads.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DevicePL;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

// GUI component for selecting PL models.
//
public class PLModelSelector extends ModelSelector implements ActionListener {

	public static final String[] countryCodes = {
		"US"
	};

	static final boolean isLocalCountry;
	static {
		String localCountry = Locale.getDefault().getCountry();
		boolean localCountryFound = false;
		for (int i = 0; i < countryCodes.length; i++) {
			if (localCountry.equals(countryCodes[i])) {
				localCountryFound = true;
				break;
			}
		}
		isLocalCountry = localCountryFound;
	}

	private JButton selectorButton = 
		new JButton(Toolbox.getString("DIALOG_MODEL_SELECTOR"));
	JComboBox modelCombo;

	public PLModelSelector(JDialog dialog) {
		super(dialog);
		selectorButton.addActionListener(this);
		modelCombo = new JComboBox(DevicePL.getModels());
		// Starts on the fourth entry. JComboBox throws IllegalArgumentException here if
		// DevicePL.getModels gives fewer than four models.
		modelCombo.setSelectedIndex(3);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		add(modelCombo, c);
		c.gridx = 1;
		c.gridy = 0;
		add(selectorButton, c);
	}
	
	@Override
	public Device$Model getModel() {
		// Builds a new Device$Model from the selected entry rather than returning the entry
		// itself.
		return new Device$Model(
				(Device$Model)modelCombo.getSelectedItem());
	}
	
	@Override
	public void setModel(Device$Model m) {
		// A model absent from the list leaves the current entry selected, which at first is the
		// fourth one.
		modelCombo.setSelectedItem(m);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == selectorButton) {
			new PLModelDialog(this, dialog);
		}
	}

}
