/*
 * Shows one combo box of ODE3 models beside a button that opens an ODE3ModelDialog, and gives the
 * chosen model to callers through getModel and setModel. The check of the default locale against
 * the country list runs only once, when the class loads.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceODE3;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

// GUI component for selecting an ODE3 model.
//
public class ODE3ModelSelector extends ModelSelector implements ActionListener {
	
	public static final String[] countryCodes = {
		"CA", "MX", "US"
	};

	static final boolean isLocalCountry;
	static {
		// The default locale is read only in this static block, so a later Locale.setDefault
		// leaves isLocalCountry unchanged for the life of the class.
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

	boolean localCountry;
	
	public ODE3ModelSelector(JDialog dialog) {
		super(dialog);
		selectorButton.addActionListener(this);
		modelCombo = new JComboBox(DeviceODE3.getModelEntries());
		localCountry = isLocalCountry;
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
		// Builds a new Device$Model from the selected entry instead of handing back the combo box
		// item itself.
		return new Device$Model(
				(Device$Model)modelCombo.getSelectedItem());
	}
	
	@Override
	public void setModel(Device$Model m) {
		// On a non-editable combo box, a model that is not in the list leaves the current
		// selection as it was.
		modelCombo.setSelectedItem(m);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == selectorButton) {
			new ODE3ModelDialog(this, dialog);
		}
	}

}
