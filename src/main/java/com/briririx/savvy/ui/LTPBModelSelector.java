/*
 * Lets the user pick an LTPB model from either the 60 Hz list or the standard list, with a radio
 * pair choosing which list is active and a button that opens LTPBModelDialog. Only the active
 * list's drop-down is enabled, and getModel reads from it. The starting list is the 60 Hz one when
 * the default locale's country is CA, MX or US. The radio handler and setModel both keep
 * usSelected, the radios and the enabled drop-downs in step.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.DeviceLTPB;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

/*<ul type=disc><li>Class LTPBModelSelector</li>
  <br /><li><i>Description:</i>Widget for picking LTPB models, either from the US/Canadian/Mexican
 list or from the international list</li>
<br /><li><i>Responsibilities:</i><ul type=circle>
      <li>LTPB model lookup.</li>
      <li>Pick the default list from the locale's country.</li></ul></li></ul> */
public class LTPBModelSelector extends ModelSelector implements ActionListener
{
	public LTPBModelSelector(JDialog _dialog)
	{
		super(_dialog);
		selectorButton.addActionListener(this);

		usCombo = new JComboBox(DeviceLTPB.get60HzModels());
		internationalCombo = new JComboBox(
				DeviceLTPB.getStandardModels());

		usRadio = new JRadioButton(Toolbox.getString("DIALOG_US_MODELS"));
		usRadio.addActionListener(this);
		internationalRadio = new JRadioButton(
				Toolbox.getString("DIALOG_INTERNATIONAL_MODELS"));
		internationalRadio.addActionListener(this);
		ButtonGroup bGrp = new ButtonGroup();
		bGrp.add(usRadio);
		bGrp.add(internationalRadio);

		// The starting list comes from the locale check made at class load, not from any model.
		usSelected = usLocale;
		usCombo.setEnabled(usSelected);
		internationalCombo.setEnabled(!usSelected);
		usRadio.setSelected(usSelected);
		internationalRadio.setSelected(!usSelected);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.EAST;
		add(usCombo, gbc);
		gbc.gridy = 1;
		add(internationalCombo, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		add(usRadio, gbc);
		gbc.gridy = 1;
		add(internationalRadio, gbc);

		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight = 2;
		add(selectorButton, gbc);
	}

	@Override
	public Device$Model getModel() 
	{
		if(usSelected)
			return new Device$Model((Device$Model) usCombo.getSelectedItem());
		else
			return new Device$Model((Device$Model) internationalCombo
					.getSelectedItem());
	}

	@Override
	public void setModel(Device$Model mdl) 
	{
		usCombo.setSelectedItem(mdl);
		internationalCombo.setSelectedItem(mdl);
		// The model is offered to both lists and the 60 Hz list wins when it accepts it; a model
		// only in the standard list leaves the 60 Hz selection unchanged, so the equals test fails
		// and the standard list becomes active.
		usSelected = mdl.equals(usCombo.getSelectedItem());
		usRadio.setSelected(usSelected);
		internationalRadio.setSelected(!usSelected);
		usCombo.setEnabled(usSelected);
		internationalCombo.setEnabled(!usSelected);
	}

	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		Object src = ae.getSource();
		if(src == selectorButton)
			// Open the model selection dialog for this selector.
			new LTPBModelDialog(this, dialog);
		else if(src == usRadio || src == internationalRadio)
		{
			// The two radios share a group, so the US radio's state alone decides the active list.
			usSelected = usRadio.isSelected();
			usCombo.setEnabled(usSelected);
			internationalCombo.setEnabled(!usSelected);
		}
	}

	private JButton selectorButton = new JButton(
			Toolbox.getString("DIALOG_MODEL_SELECTOR"));

	private JRadioButton usRadio;
	private JRadioButton internationalRadio;
	JComboBox usCombo;
	JComboBox internationalCombo;
	boolean usSelected;

	public static final String[] countryCodes =
	{ "CA" /* Canada */, "MX" /* Mexico */, "US" /* USA */};
	/**
	 * Computed once when the class loads, so a later change of default locale does not affect new
	 * selectors.
	 */
	private static final boolean usLocale;
	static {
		boolean us = false;
		String country = Locale.getDefault().getCountry();
		for(int i = 0; i < countryCodes.length; i++)
			if(country.equals(countryCodes[i]))
			{
				us = true;
				break;
			}
		usLocale = us;
	}
}
