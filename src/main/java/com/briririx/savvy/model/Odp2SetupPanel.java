/*
 * Presents an options panel for adding an ODP2 device with no physical connection, made of a model
 * selector, software version and baud rate boxes, and a Modbus address field. Each edit to the
 * address field is forwarded to the owning DeviceDialog as an "update" action, and isInputValid
 * accepts only whole numbers from 1 to 63. verifyDevice then reads the chosen values, encodes them
 * into a "$ODP2|phantom|baudIndex|address" string and registers a device under that address
 * through Device$Factory.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceDialog;
import com.briririx.savvy.ui.OptionsPanel;
import com.briririx.savvy.ui.ODP2ModelSelector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Odp2SetupPanel extends OptionsPanel implements DocumentListener {
	
	private ODP2ModelSelector modelSelector;
	private JComboBox versionBox;
	private JComboBox baudBox;
	private JTextField addressField;
	
	/**
	 * Receives the "update" events from notifyChanged, and is also handed to the model selector.
	 */
	private DeviceDialog listener;
	
	public Odp2SetupPanel(DeviceDialog listener) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		super();
		this.listener = listener;
		
		JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
		modelSelector = new ODP2ModelSelector(listener);
		JLabel versionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
		versionBox = new JComboBox(DeviceType.ODP2.getPhantomSoftwareVersions(256));
		versionBox.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
		versionBox.setSelectedIndex(versionBox.getItemCount() - 1);  // latest version
		baudBox = new JComboBox(SerialOdp2Address.baudRates);
		baudBox.setSelectedItem(SerialOdp2Address.defaultBaud);
		JLabel addressLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
		// The trailing spaces give the field a few characters of width; every reader trims the
		// text before parsing, so "1   " parses as 1.
		addressField = new JTextField("1   ");
		// Registers this panel for document changes, so notifyChanged runs on every insert,
		// removal or attribute change.
		addressField.getDocument().addDocumentListener(this);
		
		setLayout(new GridBagLayout());
		
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2,5,2,5);
        gbc.anchor = GridBagConstraints.EAST;

        gbc.gridx = 0;
        gbc.gridy = 0;
		add(modelLabel, gbc);
		gbc.gridy++;
		add(versionLabel, gbc);
		gbc.gridy = 3;	// the baud rate row has no label
		add(addressLabel, gbc);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 1;
		gbc.gridy = 0;
		add(modelSelector, gbc);
		gbc.gridy++;
		add(versionBox, gbc);
		gbc.gridy++;
		add(baudBox, gbc);
		gbc.gridy++;
		add(addressField, gbc);

	}

	@Override
	protected boolean verifyDevice(Device dev) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException, MalformedURLException {
		Device$Model model = modelSelector.getModel();
		Device$SoftwareVersion ver = (Device$SoftwareVersion) versionBox.getSelectedItem();
		int selectedBaudIndex = baudBox.getSelectedIndex();
		// There is no guard here, so non-numeric text throws NumberFormatException; isInputValid
		// is the check that must accept the text first.
		int addr = Integer.parseInt(addressField.getText().trim());
		
		// phantom address description
		StringBuffer port = new StringBuffer();
        // Same field order as SerialOdp2Address.describe, with "phantom" where a port name would
        // go; for example, baud index 4 and address 1 give "$ODP2|phantom|4|1".
        port.append("$ODP2");
        port.append("|");
        port.append("phantom");
        port.append("|");
        port.append(""+selectedBaudIndex);
        port.append("|");
        port.append(""+addr);
        StringDeviceAddress pds = new StringDeviceAddress(port.toString());
		
		// The result is true once the device is added, whatever dev holds.
		Device$Factory.addDevice(DeviceType.ODP2, pds, model, ver, 0);
		return true;
	}

	/**
	 * true if the address field contains a module address from 1 to 63
	 */
	@Override
	public boolean isInputValid() {
		try {
			// Surrounding spaces are trimmed, so " 07 " is accepted as 7, while "64" fails the
			// range check and "" or "x" land in the catch.
			int addr = Integer.parseInt(addressField.getText().trim());
			if (addr < 1 || addr > 63) return false;
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	public void changedUpdate(DocumentEvent de) { notifyChanged(); }
	@Override
	public void insertUpdate(DocumentEvent de) { notifyChanged(); }
	@Override
	public void removeUpdate(DocumentEvent de) { notifyChanged(); }
	private void notifyChanged() {
		// Source is this panel, the id is 0 and the command string is "update".
		listener.actionPerformed(new ActionEvent(this, 0, "update"));
	}
}
