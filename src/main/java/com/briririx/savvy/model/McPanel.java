/*
 * Builds the Swing form for adding a phantom MC device, with two rows: a model selector and a
 * software-version list. It has no address input, so isInputValid accepts every state.
 * verifyDevice registers the device under the fixed address "$MC|phantom" with the chosen model
 * and version.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceDialog;
import com.briririx.savvy.ui.MCModelSelector;
import com.briririx.savvy.ui.OptionsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class McPanel extends OptionsPanel implements DocumentListener {
	
	private MCModelSelector modelSelector;
	private JComboBox versionCombo;

	/**
	 * The dialog that is handed to the model selector and that fireChange notifies.
	 */
	private DeviceDialog listener;

	/**
	 * Creates a MC options panel.
	 */
	public McPanel(DeviceDialog listener) {
		super();
		this.listener = listener;
		
		JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
		modelSelector = new MCModelSelector(listener);

		JLabel versionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
		versionCombo = new JComboBox(DeviceType.MC.getPhantomSoftwareVersions(256));
		versionCombo.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
		// Starts with the last entry in the version list selected.
		versionCombo.setSelectedIndex(versionCombo.getItemCount() - 1);

		// Build the layout.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 5, 2, 5);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 0;
		add(modelLabel, c);
		c.gridy = 1;
		add(versionLabel, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		add(modelSelector, c);
		c.gridy = 1;
		add(versionCombo, c);
	}

	/**
	 * Implements OptionsPanel.verifyDevice()
	 */
	@Override
	public boolean verifyDevice(Device simulation) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Device$Model model = modelSelector.getModel();
		// The cast assumes the list was filled with Device$SoftwareVersion entries; an item of any
		// other type would throw ClassCastException.
		Device$SoftwareVersion version = (Device$SoftwareVersion)versionCombo.getSelectedItem();
		Device$Factory.addDevice(DeviceType.MC, 
				new StringDeviceAddress("$MC|phantom"), model, version, 0);
		return true;
	}

	/**
	 * Implements OptionsPanel.isInputValid()
	 */
	@Override
	public boolean isInputValid() {
		// There is no free-form text on this panel, so every combination of model and version is
		// accepted.
		return true;
	}

	/*
	 * Implements DocumentListener
	 */
	@Override
	public void changedUpdate(DocumentEvent de) {
		fireChange();
	}

	/*
	 * Implements DocumentListener
	 */
	@Override
	public void insertUpdate(DocumentEvent de) {
		fireChange();
	}

	/*
	 * Implements DocumentListener
	 */
	@Override
	public void removeUpdate(DocumentEvent de) {
		fireChange();
	}

	private void fireChange() {
		// Sends the dialog an "update" action with this panel as its source and id 0.
		listener.actionPerformed(new ActionEvent(this, 0, "update"));
	}
}
