/*
 * Builds the Swing form for adding a phantom Model E drive, with a model list, a baud-rate list, a
 * parity list and a Modbus address field in a two-column grid. Every change to the address text is
 * passed to the owning DeviceDialog as an "update" action. verifyDevice joins the chosen list
 * indices and the parsed address into a string address and registers a DRIVE_E device through
 * Device$Factory. It depends on isInputValid having accepted the address first.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceDialog;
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

public class EPhantomPanel extends OptionsPanel implements DocumentListener {

	private JComboBox modelCombo;
	private JComboBox modeCombo;
	private JComboBox typeCombo;
	private JTextField addressField;

	private DeviceDialog listener;

	/**
	 * Creates a Model E options panel.
	 */
	public EPhantomPanel(DeviceDialog listener) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		super();
		this.listener = listener;
		
		JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
		modelCombo = new JComboBox(DeviceType.DRIVE_E.getModels());

		modeCombo = new JComboBox(SerialModbusAddress.baudRates);
		modeCombo.setSelectedItem(SerialModbusAddress.defaultBaudRate);

		typeCombo = new JComboBox(SerialModbusAddress.parities);
		typeCombo.setSelectedItem(SerialModbusAddress.defaultParity);

		JLabel modbusLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
		// The trailing spaces make the field wider, and because the text is trimmed before
		// parsing, the field starts out holding the valid address 10.
		addressField = new JTextField("10   ");
		addressField.getDocument().addDocumentListener(this);

		// Build the layout.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 5, 2, 5);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 0;
		add(modelLabel, c);
		// Row 3 pairs the Modbus label with the address field, and the baud and parity lists in
		// rows 1 and 2 get no label.
		c.gridy = 3;
		add(modbusLabel, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		add(modelCombo, c);
		c.gridy = 1;
		add(modeCombo, c);
		c.gridy = 2;
		add(typeCombo, c);
		c.gridy = 3;
		add(addressField, c);
	}

	/**
	 * Implements OptionsPanel.verifyDevice()
	 */
	@Override
	public boolean verifyDevice(Device simulation) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Device$Model model = selectedModel(modelCombo);
		// Builds "$E|phantom|<baud index>|<parity index>|<address>". For example, baud index 2,
		// parity index 0 and the text "10   " give "$E|phantom|2|0|10". Text that is not a number
		// throws NumberFormatException here, because this method does no checking of its own.
		String address = "$E|phantom|"
				+ modeCombo.getSelectedIndex() + "|"
				+ typeCombo.getSelectedIndex() + "|"
				+ Integer.parseInt(addressField.getText().trim());
		Device$Factory.addDevice(DeviceType.DRIVE_E, 
				new StringDeviceAddress(address), model, DeviceE.DEFAULT_VERSION, 0);
		return true;
	}

	/**
	 * Implements OptionsPanel.isInputValid()
	 */
	@Override
	public boolean isInputValid() {
		try {
			// Trimming lets the padded default parse. Values like "0" and "241" return false, and
			// blank text returns false through the caught exception.
			int addr = Integer.parseInt(addressField.getText().trim());
			return (addr >= 1 && addr <= 240);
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
		// Every document change sends an "update" action to the dialog, which may then call
		// isInputValid again.
		listener.actionPerformed(new ActionEvent(this, 0, "update"));
	}

}
