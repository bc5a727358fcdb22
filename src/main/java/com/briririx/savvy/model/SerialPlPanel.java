package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceDialog;
import com.briririx.savvy.ui.PLModelSelector;
import com.briririx.savvy.ui.OptionsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Options editor for phantom PL drives on a serial line: model, software version and Modbus address.
 */
public class SerialPlPanel extends OptionsPanel implements DocumentListener {

	private PLModelSelector modelSelector;
	private JComboBox versionCombo;
	private JTextField addressField;

	private DeviceDialog listener;

	/**
	 * Creates a PL options panel.
	 */
	public SerialPlPanel(DeviceDialog listener) {
		super();
		this.listener = listener;
		
		JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
		modelSelector = new PLModelSelector(listener);

		JLabel versionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
		versionCombo = new JComboBox(DeviceType.DRIVE_PL.getPhantomSoftwareVersions(256));
		versionCombo.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
		// Starts on the last entry of the phantom version list.
		versionCombo.setSelectedIndex(versionCombo.getItemCount() - 1);

		JLabel modbusLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
		// The trailing spaces only widen the field; reads trim them, so the starting value parses
		// as 1.
		addressField = new JTextField("1   ");
		addressField.getDocument().addDocumentListener(this);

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
		c.gridy = 2;
		add(modbusLabel, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		add(modelSelector, c);
		c.gridy = 1;
		add(versionCombo, c);
		c.gridy = 2;
		add(addressField, c);
	}

	/**
	 * Implements OptionsPanel.verifyDevice()
	 */
	@Override
	public boolean verifyDevice(Device simulation) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Device$Model model = modelSelector.getModel();
		Device$SoftwareVersion version = (Device$SoftwareVersion)versionCombo.getSelectedItem();
		// The address joins the Modbus address, e.g. address 12 gives "$PL|phantom|12".
		String address = "$PL|phantom|"
				+ Integer.parseInt(addressField.getText().trim());
		Device$Factory.addDevice(DeviceType.DRIVE_PL, 
				new StringDeviceAddress(address), model, version, 0);
		return true;
	}

	/**
	 * Implements OptionsPanel.isInputValid()
	 */
	@Override
	public boolean isInputValid() {
		try {
			int addr = Integer.parseInt(addressField.getText().trim());
			// Accepts Modbus addresses 1 to 63 inclusive; empty or non-numeric text returns false.
			return (addr >= 1 && addr <= 63);
		} catch (NumberFormatException nfe) {
			return false;
		}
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
		// Sends an "update" action so the dialog can re-check the input after each edit.
		listener.actionPerformed(new ActionEvent(this, 0, "update"));
	}

}
