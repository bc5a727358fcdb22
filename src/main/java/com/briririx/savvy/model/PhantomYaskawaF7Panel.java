/*
 * Swing panel that collects a model, baud rate, parity and hexadecimal Modbus address for a
 * phantom Yaskawa F7 device. Every edit to the address field sends an "update" action event to the
 * owning dialog. verifyDevice encodes the selections into a "$YF7|phantom|..." address string and
 * registers the device through the factory.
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
import java.net.MalformedURLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Presents the UI for creating a phantom Yaskawa F7 device.
 */

public class PhantomYaskawaF7Panel extends OptionsPanel
	implements DocumentListener
	{
	
	private JComboBox
	    modelBox,
        baudBox,
        parityBox;
	
	private JTextField
		addressField;
	
	private DeviceDialog listener;
	
	
	public PhantomYaskawaF7Panel(DeviceDialog dlog)
	    throws IllegalAccessException,
		NoSuchMethodException,
		InvocationTargetException {

		// The dialog to notify when our controls change:
        
        listener = dlog;
        
		// Add the Model display + selector:
       
        JLabel modelMsg = new JLabel(Toolbox.getString("LABEL_MODEL"));
        modelBox = new JComboBox(DeviceType.YASKAWA_F7.getModels());

        baudBox = new JComboBox(YaskawaF7SerialAddress.BAUD_RATES);
        baudBox.setSelectedItem(YaskawaF7SerialAddress.DEFAULT_BAUD_RATE);

        parityBox = new JComboBox(YaskawaF7SerialAddress.PARITIES);
        parityBox.setSelectedItem(YaskawaF7SerialAddress.DEFAULT_PARITY);

        JLabel modbusAddrMsg = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
        // The trailing spaces are removed by trim() before parsing, so the initial value is 0x1F
        // (31), which lies inside the accepted range of 1 to 0x20.
        addressField = new JTextField("1F   ");
        // Registering here makes every insertion, removal or attribute change in the field reach
        // the dialog through notifyChanged.
        addressField.getDocument().addDocumentListener(this);
        
		// Lay out the elements:
		
        setLayout(new GridBagLayout());
        
        // Labels go in column 0, right-aligned, and controls in column 1, left-aligned. The baud
        // and parity rows have no label.
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 5, 2, 5);
        
        gc.anchor = GridBagConstraints.EAST;
        gc.gridx = 0;
        gc.gridy = 0;
        add(modelMsg, gc);

        gc.gridy = 3;
        add(modbusAddrMsg, gc);
        
        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 1;
        gc.gridy = 0;
        add(modelBox, gc);

        gc.gridy = 1;
        add(baudBox, gc);

        gc.gridy = 2;
        add(parityBox, gc);

        gc.gridy = 3;
        add(addressField, gc);
	}
	
	
	@Override
	protected boolean verifyDevice(Device d)
    	throws IllegalAccessException,
    	NoSuchMethodException,
    	InvocationTargetException,
        MalformedURLException {
        Device$Model m = selectedModel(modelBox);
        
        // Baud rate and parity are stored as list indices, not values. The address is parsed as
        // hex, and this throws NumberFormatException if the text is not valid hex.
        int
            b = baudBox.getSelectedIndex(),
            p = parityBox.getSelectedIndex(),
            a = Integer.parseInt(addressField.getText().trim(), 16);
        
        // For example, baud index 4, parity index 0 and address 0x1F give "$YF7|phantom|4|0|1f",
        // because toHexString writes lowercase digits.
        String addressSource = "$YF7|phantom|" + b +
            "|" + p +
            "|" + Integer.toHexString(a);
        
        StringDeviceAddress addressSrc = new StringDeviceAddress(addressSource);
            
        Device$Factory.addDevice(DeviceType.YASKAWA_F7, addressSrc, m, DeviceYaskawaF7.DEFAULT_VERSION, 0);
		// Returns true on every path that completes; failures surface only as exceptions.
		return true;
	}
	
    
    @Override
    public boolean isInputValid() {
        try {
            // For example, "20" parses to 32 and passes, "21" parses to 33 and fails, and empty or
            // non-hex text fails through the catch.
            int a = Integer.parseInt(addressField.getText().trim(), 16);
            if (a < 0x01 || a > 0x20) {
                return false;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
		return true;
    }
	
	
	/**
	 * DocumentListener interface. We'll notify our parent when anything is
	 * changed.
	 */
	
	@Override
	public void changedUpdate(DocumentEvent de) {
		notifyChanged();
	}
	
	
	@Override
	public void insertUpdate(DocumentEvent de) {
		notifyChanged();
	}
	
	
	@Override
	public void removeUpdate(DocumentEvent de) {
		notifyChanged();
	}
	
	
	/**
	 * Generates an event for the embedding dialog to allow it to update
	 * accordingly.
	 */
	
	private void notifyChanged() {
	    // The panel itself is the event source, so the dialog can tell which options panel
	    // changed.
	    listener.actionPerformed(new ActionEvent(this, 0, "update"));
	}
}
