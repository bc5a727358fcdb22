/*
 * Collects settings for a simulated drive of one device type: a model, a baud-rate choice, a
 * parity choice and a hex bus address. Every edit of the address text is forwarded to the owning
 * dialog as an "update" action, so the dialog can query isInputValid again. verifyDevice encodes
 * the choices into a connection string and registers a new device through the factory.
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

/** Panel used to configure a "phantom" drive.
 */
public class PhantomDevicePanel extends OptionsPanel implements DocumentListener {
    private JComboBox modelCombo;
    private JComboBox firstCombo;
    private JComboBox secondCombo;
    private JTextField addressField;
    private DeviceDialog listener;


    public PhantomDevicePanel(DeviceDialog dl)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        super();
        this.listener = dl;

        final JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        modelCombo = new JComboBox<>(DeviceType.YASKAWA_F7.getModels());
        firstCombo = new JComboBox<>(YaskawaF7SerialAddress.BAUD_RATES);
        firstCombo.setSelectedItem(YaskawaF7SerialAddress.DEFAULT_BAUD_RATE);
        secondCombo = new JComboBox<>(YaskawaF7SerialAddress.PARITIES);
        secondCombo.setSelectedItem(YaskawaF7SerialAddress.DEFAULT_PARITY);
        final JLabel addressLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
        // Starts at hex 1F (31), which is inside the accepted range; trim removes the trailing
        // spaces before parsing.
        addressField = new JTextField("1F   ");
        addressField.getDocument().addDocumentListener(this);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 5, 2, 5);
        // Labels go right-aligned in column 0, and only rows 0 and 3 have one, so the two serial
        // combos in rows 1 and 2 sit unlabeled.
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = 0;
        add(modelLabel, c);
        c.gridy = 3;
        add(addressLabel, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridx = 1;
        c.gridy = 0;
        add(modelCombo, c);
        c.gridy = 1;
        add(firstCombo, c);
        c.gridy = 2;
        add(secondCombo, c);
        c.gridy = 3;
        add(addressField, c);
    }


    @Override
    public boolean verifyDevice(Device d) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Device$Model model = selectedModel(modelCombo);
        // The string stores combo indices, not the displayed values. Baud index 2, parity index 0
        // and address text " 01F" give "$YF7|phantom|2|0|1f", because toHexString writes lowercase
        // with no leading zeros. Non-hex text throws NumberFormatException here, which is the same
        // case isInputValid reports as false.
        String connection = "$YF7|phantom|"
                + firstCombo.getSelectedIndex()
                + '|' + secondCombo.getSelectedIndex()
                + '|' + Integer.toHexString(
                        Integer.parseInt(addressField.getText().trim(), 16));
        DeviceAddress address = new StringDeviceAddress(connection);
        Device$Factory.addDevice(DeviceType.YASKAWA_F7, address, model,
                DeviceYaskawaF7.DEFAULT_VERSION, 0);
        return true;
    }


    @Override
    public boolean isInputValid() {
        try {
            int addr = Integer.parseInt(addressField.getText().trim(), 16);
            // Accepts 1 to 32 decimal, that is hex 1 through 20; empty or non-hex text is
            // rejected.
            return addr >= 1 && addr <= 32; 
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Notifies the listener that the text field changed */
    private void notifyChanged() {
        // The dialog receives command "update" with id 0 for every insert, remove or attribute
        // change.
        listener.actionPerformed(new ActionEvent(this, 0, "update"));
    }
    @Override
    public void changedUpdate(DocumentEvent e) { notifyChanged(); }
    @Override
    public void insertUpdate(DocumentEvent e) { notifyChanged(); }
    @Override
    public void removeUpdate(DocumentEvent e) { notifyChanged(); }

}

// end of PhantomDevicePanel.java
