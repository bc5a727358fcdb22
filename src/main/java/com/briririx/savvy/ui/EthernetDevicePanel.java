/*
 * Builds a Swing form for adding Drive E devices by IP address and, in verifyDevice, turns the
 * checkbox state into one FbCapabilities value set on the selected model before calling addDevice
 * for each address. The constructor creates and lays out every control, so verifyDevice reads only
 * what it built. Each edit to the address text is passed to the owning CreatePhantomDialog as an
 * "update" action, and hasValidInput and isInputValid report whether that text passes
 * isValidAddress. Drive E takes the fixed DeviceE.DEFAULT_VERSION instead of offering a version
 * list.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceE;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.FbCapabilities;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwareSelector;
import com.briririx.savvy.model.IpDeviceAddress;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
    This is the panel containing options for Drive
    E.

 */
class EthernetDevicePanel extends OptionsPanel
        implements ActionListener, DocumentListener {
    private JComboBox modelCombo;
    private JCheckBox lib1Option;
    private JCheckBox lib2Option;
    private JCheckBox lib3Option;
    private JCheckBox panelOption;
    private JCheckBox mbusTcpOption;
    private JTextField ipField;
    private FirmwareSelector firmwareVersion;
    private CreatePhantomDialog listener;

    EthernetDevicePanel(CreatePhantomDialog cpd)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        listener = cpd;
        JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        modelCombo = new JComboBox(DeviceType.DRIVE_E.getModels());
        JLabel optionLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        panelOption = new JCheckBox(Toolbox.getString("OPTION_PANEL"), true);
        mbusTcpOption = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        lib1Option = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        // Library 1 and library 2 send their clicks to this panel. These are its only action
        // registrations, and actionPerformed does nothing with them.
        lib1Option.addActionListener(this);
        lib2Option = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib2Option.addActionListener(this);
        lib3Option = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
        JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField(nextFreeIp());
        // Only the width is forced to 200; the computed height is kept. Setting the minimum as
        // well stops GridBagLayout, which falls back to minimum sizes when space is short, from
        // shrinking the field.
        Dimension dim = ipField.getPreferredSize();
        dim.width = 200;
        ipField.setMinimumSize(dim);
        ipField.setPreferredSize(dim);
        ipField.getDocument().addDocumentListener(this);
        JLabel fwvLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
        firmwareVersion = Firmware.getIdList(3);

        // Column 0 holds right-aligned labels and column 1 left-aligned controls. The option label
        // shares row 1 with the first checkbox, and rows 2 to 5 have no label, so the remaining
        // checkboxes stack under it.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(modelLabel, gbc);
        gbc.gridy = 1;
        add(optionLabel, gbc);

        gbc.gridy = 6;
        add(ipLabel, gbc);
        gbc.gridy = 7;
        add(fwvLabel, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.gridy = 0;
        add(modelCombo, gbc);
        gbc.gridy = 1;
        add(panelOption, gbc);
        gbc.gridy = 2;
        add(mbusTcpOption, gbc);
        gbc.gridy = 3;
        add(lib1Option, gbc);
        gbc.gridy = 4;
        add(lib2Option, gbc);
        gbc.gridy = 5;
        add(lib3Option, gbc);

        gbc.gridy = 6;
        add(ipField, gbc);
        gbc.gridy = 7;
        add(firmwareVersion, gbc);
    }

    /**
        Adds a device for the address entered, or one for each
        address of a range written as a.b.c.x-y, with the model
        and options selected (by the user).

     */
    public boolean verifyDevice(Device dev)
            throws UnknownHostException {
        Device$Model mod = selectedModel(modelCombo);
        Device$SoftwareVersion swv = DeviceE.DEFAULT_VERSION;
        // hFlags starts at 33 and each ticked library ORs in one bit. With library 1 and library 2
        // ticked it becomes 33 | 2 | 4 = 39; sFlags stays 0 in this panel.
        int hFlags = 33;
        int sFlags = 0;
        int oFlags = 0;

        if (panelOption.isSelected()) {
            oFlags |= 0x2000;
        }
        if (mbusTcpOption.isSelected()) {
            oFlags |= 0x2;
        }
        if (lib1Option.isSelected()) {
            hFlags |= 0x2;
        }
        if (lib2Option.isSelected()) {
            hFlags |= 0x4;
        }
        if (lib3Option.isSelected()) {
            hFlags |= 0x8;
        }
        // Capabilities are set once, before any address is handled, so every addDevice call below
        // receives this same model object.
        mod.setCapabilities(new FbCapabilities(hFlags, Capabilities.
                getCurrentVendor().id, sFlags, oFlags));
        String s = ipField.getText();
        // A '-' switches to range mode. For "a.b.c.10-12", the subnet is "a.b.c" and the bounds
        // are 10 and 12, so devices are added for .10, .11 and .12. If the lower bound exceeds the
        // upper, nothing is added but true is still returned. A non-numeric bound makes
        // Integer.parseInt throw NumberFormatException.
        int l = s.indexOf('-');
        if (l != -1) {
            int m = s.lastIndexOf('.');
            String subnet = s.substring(0, m);
            String sub1 = s.substring(m + 1, l);
            String sub2 = s.substring(l + 1);
            int min = Integer.parseInt(sub1);
            int max = Integer.parseInt(sub2);
            for (int i = min; i <= max; i++) {
                String ipAddr = subnet + "." + i;
                // Each address is resolved with InetAddress.getByName. An UnknownHostException
                // ends the loop and propagates out of verifyDevice.
                addDevice(DeviceType.DRIVE_E,
                        new IpDeviceAddress(InetAddress.getByName(ipAddr)),
                        mod, swv, firmwareVersion.getSelectedFirmware());
            }
        } else {
            // It's a single address
            addDevice(DeviceType.DRIVE_E,
                    new IpDeviceAddress(InetAddress.getByName(s)),
                    mod, swv, firmwareVersion.getSelectedFirmware());
        }
        return true;
    }

    public boolean hasValidInput() {
        // Only the address text is checked; no checkbox combination can make the input invalid.
        return isValidAddress(ipField.getText());
    }

    public boolean isInputValid() {
        return hasValidInput();
    }

    public void changedUpdate(DocumentEvent e) {
        fireUpdate();
    }

    public void insertUpdate(DocumentEvent e) {
        fireUpdate();
    }

    public void removeUpdate(DocumentEvent e) {
        fireUpdate();
    }

    private void fireUpdate() {
        // Each event carries this panel as source, id 0 and the command "update".
        listener.actionPerformed(new ActionEvent(this,
                0, "update"));
    }

    public void actionPerformed(ActionEvent ae) {
        // no interdependencies among the options
    }
}
