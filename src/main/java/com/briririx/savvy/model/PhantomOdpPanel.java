/*
 * Builds a Swing panel where the user picks an ODP model, software version, baud rate and modbus
 * address for a phantom device, then registers that device in verifyDevice through Device$Factory.
 * Each edit to the address field notifies the owning DeviceDialog with an "update" action so it
 * can recheck isInputValid.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceDialog;
import com.briririx.savvy.ui.OptionsPanel;
import com.briririx.savvy.ui.ODPModelSelector;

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

/** Configure panel for a phantom Odp */
public class PhantomOdpPanel 
	extends OptionsPanel
	implements DocumentListener {

	private ODPModelSelector modelSelector;
	private JComboBox versionBox;
	private JComboBox baudRateBox;
	private JTextField addressField;
	/**
	 * Receives the "update" events raised by fireUpdate; the same dialog is also handed to the
	 * model selector.
	 */
	private DeviceDialog actionListener;
	
	public PhantomOdpPanel(DeviceDialog dlg) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		super();
		this.actionListener = dlg;
		
		// Initialize pairs
		JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
		modelSelector = new ODPModelSelector(dlg);
		JLabel swVersion = new JLabel(Toolbox.getString("LABEL_VERSION"));
		versionBox = new JComboBox(DeviceType.ODP.getPhantomSoftwareVersions(0x100)); 
		versionBox.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
		// Selects the last entry in the version list as the default.
		versionBox.setSelectedIndex(versionBox.getItemCount()-1);
		baudRateBox = new JComboBox(SerialOdpAddress.baudRates); 
		baudRateBox.setSelectedItem(SerialOdpAddress.defaultBaudRate);
		JLabel modbusLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
		// The trailing spaces widen the field; both readers trim the text, so "1   " parses as 1.
		addressField = new JTextField("1   "); 
		addressField.getDocument().addDocumentListener(this);
		
		// Set up layout
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = new Insets(2,5,2,5);
		c.anchor = GridBagConstraints.EAST;
		
		// Left column labels
		c.gridx = 0;
		c.gridy = 0;
		add(modelLabel, c);
		c.gridy = 1;
		add(swVersion, c);
		c.gridy = 3;
		add(modbusLabel, c);
		
		// Right column controls
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		add(modelSelector, c);
		c.gridy = 1;
		add(versionBox, c);
		// Row 2 has no left-column label, so the baud rate box stands alone in that row.
		c.gridy = 2;
		add(baudRateBox, c);
		c.gridy = 3;
		add(addressField, c);
	}

	/** Create a phantom ODP device from the selected model, version,
	 * baud rate and modbus address.
	 * @param toProbe is ignored
	 * @see com.briririx.savvy.ui.OptionsPanel#probeDevice(com.briririx.savvy.model.Device)
	 */
	@Override
	protected boolean verifyDevice(Device toProbe) 
	throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, MalformedURLException {
		
		Device$Model model = modelSelector.getModel();
		Device$SoftwareVersion softwareVersion = (Device$SoftwareVersion)versionBox.getSelectedItem();
		// The description stores the menu index, not the rate itself; the default B115200 is index
		// 4 of baudRates.
		int baudRate = baudRateBox.getSelectedIndex();
		// Unlike isInputValid, non-numeric text throws NumberFormatException here instead of
		// yielding false.
		int modbusAddr = Integer.parseInt(addressField.getText().trim());
		
		// With the defaults this yields "$ODP|phantom|4|1".
		String description = "$ODP|phantom|" + baudRate + "|" + modbusAddr; 
		Device$Factory.addDevice(
				DeviceType.ODP, 
				new StringDeviceAddress(description),
				model, 
				softwareVersion,
				0);
		
		return true;
	}

	@Override
	public boolean isInputValid() {
		try {
			int addr = Integer.parseInt(addressField.getText().trim());
			// For example, "12" is accepted, while "0", "64" or an empty field is rejected.
			return addr >= 1 && addr <= 63;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/*
	 * Listens for modbus address changes, which may enable "ok"
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		fireUpdate();
	}
	@Override
	public void insertUpdate(DocumentEvent e) {
		fireUpdate();
	}
	@Override
	public void removeUpdate(DocumentEvent e) {
		fireUpdate();
	}
	/**
	 * Each insert, remove or attribute change on the address document sends one event with id 0 to
	 * the dialog.
	 */
	private void fireUpdate() {
		String actionCommand = "update";
		actionListener.actionPerformed(
				new ActionEvent(this, 0, actionCommand));		
	}
}
