/*
 * Lets the user pick an ODP2 model from one of two combo boxes, a US list and an international
 * list. A pair of radio buttons chooses which list is active, and a third button opens an
 * ODP2ModelDialog. The usSelected field is the shared state: the constructor seeds it from the
 * default locale, the radio buttons and setModel update it, and getModel reads it to pick which
 * combo box to copy from. The code enables only the active combo box.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceODP2;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

// GUI component for selecting ODP2 models.
//
public class ODP2ModelSelector extends ModelSelector implements ActionListener {

	public static final String[] countryCodes = {
		"CA", "MX", "US"
	};

	private static final boolean isLocalCountry;
	static {
		// Evaluated once at class load. With a default country of CA, MX or US the US list starts
		// active; any other country starts on the international list.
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
	private JRadioButton usButton;
	private JRadioButton internationalButton;
	JComboBox usModelCombo;
	JComboBox internationalModelCombo;

	boolean usSelected;

	public ODP2ModelSelector(JDialog dialog) {
		super(dialog);
		selectorButton.addActionListener(this);

		usModelCombo = new JComboBox(DeviceODP2.getUsModels());
		usModelCombo.setRenderer(new SeparatorAwareRenderer());
		internationalModelCombo = new JComboBox(DeviceODP2.getInternationalModels());
		internationalModelCombo.setRenderer(new SeparatorAwareRenderer());
		usButton = new JRadioButton(Toolbox.getString("DIALOG_US_MODELS"));
		usButton.addActionListener(this);
		internationalButton = new JRadioButton(
				Toolbox.getString("DIALOG_INTERNATIONAL_MODELS")); 
		internationalButton.addActionListener(this);
		// The group lets at most one radio button be selected, so actionPerformed can tell which
		// list is active by reading usButton alone.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(usButton);
		buttonGroup.add(internationalButton);
		
		usSelected = isLocalCountry;
		usModelCombo.setEnabled(usSelected);
		internationalModelCombo.setEnabled(!usSelected);
		usButton.setSelected(usSelected);
		internationalButton.setSelected(!usSelected);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.EAST;
		add(usModelCombo, c);
		c.gridy = 1;
		add(internationalModelCombo, c);
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		add(usButton, c);
		c.gridy = 1;
		add(internationalButton, c);
		c.gridx = 2;
		c.gridy = 0;
		// A gridheight of 2 makes the selector button span both rows, to the right of the radio
		// buttons.
		c.gridheight = 2;
		add(selectorButton, c);
	}

	@Override
	public Device$Model getModel() {
		if (usSelected) {
			return new Device$Model(
					(Device$Model)usModelCombo.getSelectedItem());
		} else {
			return new Device$Model(
					(Device$Model)internationalModelCombo.getSelectedItem());
		}
	}

	@Override
	public void setModel(Device$Model m) {
		// Each non-editable combo box selects m only if its list holds m, and usSelected becomes
		// true only when the US list took it. If m is only in the international list, or in
		// neither list, the international side becomes active. If m is in both lists, the US side
		// wins.
		usModelCombo.setSelectedItem(m);
		internationalModelCombo.setSelectedItem(m);
		usSelected = m.equals(usModelCombo.getSelectedItem());
		usButton.setSelected(usSelected);
		internationalButton.setSelected(!usSelected);
		usModelCombo.setEnabled(usSelected);
		internationalModelCombo.setEnabled(!usSelected);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();

		if (source == selectorButton) {
			new ODP2ModelDialog(this, dialog);
		} else if (source == usButton || source == internationalButton) {
			usSelected = usButton.isSelected();
			usModelCombo.setEnabled(usSelected);
			internationalModelCombo.setEnabled(!usSelected);
		}
	}

}
