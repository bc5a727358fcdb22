/*
 * Builds the option form for PL or JL drive devices, chosen by a flag given at construction. That
 * flag selects the model selector, the software version list and the DeviceType that verifyDevice
 * passes to addDevice. verifyDevice packs the ticked options into hardware, software and option
 * bit masks inside one FbCapabilities, which it sets on the selected model before adding one
 * device per address. Edits to the address text are forwarded to the owning CreatePhantomDialog as
 * "update" actions. actionPerformed keeps Modbus RTU and ISO from both being ticked.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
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
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
    This is the panel containing model-aware device options.

 */
class ModelAwareDevicePanel
        extends OptionsPanel
        implements ActionListener, DocumentListener {
    private ModelSelector modelSelector;
    private JComboBox versionCombo;
    private JCheckBox panelOption;
    private JCheckBox mbusRtuOption;
    private JCheckBox mbusTcpOption;
    private JCheckBox lib1Option;
    private JCheckBox lib2Option;
    private JCheckBox lib3Option;
    private JCheckBox isoOption;
    private JTextField ipField;
    private FirmwareSelector firmwareVersion;
    private CreatePhantomDialog listener;
    /**
     * Read in the constructor to choose the selector and version list, and again in verifyDevice
     * to choose DRIVE_JLX or DRIVE_PL, so the two choices always agree.
     */
    private boolean jlVariant;   // if true, show JL models

    ModelAwareDevicePanel(CreatePhantomDialog listener, boolean jl) {
        this.listener = listener;
        jlVariant = jl;
        JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        if (jlVariant) {
            modelSelector = new JLModelSelector(listener);
        } else {
            modelSelector = new PLModelSelector(listener);
        }
        JLabel versionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
        if (jlVariant) {
            versionCombo = new JComboBox(DeviceType.DRIVE_JLX.
                    getPhantomSoftwareVersions(4096));
        } else {
            versionCombo = new JComboBox(DeviceType.DRIVE_PL.
                    getPhantomSoftwareVersions(4096));
        }
        versionCombo.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
        // Preselects the last version in the list. An empty list gives index -1, which leaves
        // nothing selected, so verifyDevice would read a null version.
        versionCombo.setSelectedIndex(versionCombo.getItemCount() - 1);
        JLabel optionLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        panelOption = new JCheckBox(Toolbox.getString("OPTION_PANEL"), true);
        mbusRtuOption = new JCheckBox(Toolbox.getString("OPTION_MBUS_RTU"));
        // Modbus RTU and ISO register this panel so actionPerformed can keep them exclusive.
        // Library 1 and library 2 also register, but actionPerformed ignores them.
        mbusRtuOption.addActionListener(this);
        mbusTcpOption = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        lib1Option = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        lib1Option.addActionListener(this);
        lib2Option = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib2Option.addActionListener(this);
        lib3Option = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
        isoOption = new JCheckBox(Toolbox.getString("OPTION_MBG_ISO"));
        isoOption.addActionListener(this);
        JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField(nextFreeIp());
        Dimension dim = ipField.getPreferredSize();
        // The width is fixed at 200 and the height kept. The matching minimum size stops
        // GridBagLayout from shrinking the field when space is tight.
        dim.width = 200;
        ipField.setMinimumSize(dim);
        ipField.setPreferredSize(dim);
        ipField.getDocument().addDocumentListener(this);

        JLabel fwvLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
        firmwareVersion = Firmware.getIdList(3);

        // Labels sit in column 0 at rows 0, 1, 2, 9 and 10, and the seven checkboxes fill rows 2
        // to 8 of column 1. Rows 3 to 8 therefore have no label, and the address and firmware rows
        // follow the last checkbox.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(modelLabel, gbc);
        gbc.gridy = 1;
        add(versionLabel, gbc);
        gbc.gridy = 2;
        add(optionLabel, gbc);

        gbc.gridy = 9;
        add(ipLabel, gbc);
        gbc.gridy = 10;
        add(fwvLabel, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.gridy = 0;
        add(modelSelector, gbc);
        gbc.gridy = 1;
        add(versionCombo, gbc);
        gbc.gridy = 2;
        add(panelOption, gbc);
        gbc.gridy = 3;
        add(mbusRtuOption, gbc);
        gbc.gridy = 4;
        add(mbusTcpOption, gbc);
        gbc.gridy = 5;
        add(lib1Option, gbc);
        gbc.gridy = 6;
        add(lib2Option, gbc);
        gbc.gridy = 7;
        add(lib3Option, gbc);
        gbc.gridy = 8;
        add(isoOption, gbc);

        gbc.gridy = 9;
        add(ipField, gbc);
        gbc.gridy = 10;
        add(firmwareVersion, gbc);
    }

    /**
        Adds a device for the address entered, or one for each
        address of a range written as a.b.c.x-y, with the model
        and options selected (by the user).

     */
    public boolean verifyDevice(Device dev)
            throws UnknownHostException {
        Device$Model mod = modelSelector.getModel();
        Device$SoftwareVersion swv = (Device$SoftwareVersion) versionCombo.getSelectedItem();
        // As an example, ticking Modbus RTU and the panel option gives oFlags = 0x1 | 0x2000 =
        // 0x2001 and sFlags = 0x40, with hFlags left at 33.
        int hFlags = 33;
        int sFlags = 0;
        int oFlags = 0;

        // Modbus RTU and ISO both set sFlags bit 0x40 and differ only in their oFlags bit (0x1
        // versus 0x80). Through the UI, actionPerformed lets at most one of them be ticked.
        if (mbusRtuOption.isSelected()) {
            oFlags |= 0x1;
            sFlags |= 0x40;
        }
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
        if (isoOption.isSelected()) {
            oFlags |= 0x80;
            sFlags |= 0x40;
        }
        // Set once, before the address loop, so every device added below shares this model object
        // and its capabilities.
        mod.setCapabilities(new FbCapabilities(hFlags, Capabilities.
                getCurrentVendor().id, sFlags, oFlags));
        DeviceType etype;
        if (jlVariant) {
            etype = DeviceType.DRIVE_JLX;
        } else {
            etype = DeviceType.DRIVE_PL;
        }
        String s = ipField.getText();
        int l = s.indexOf('-');
        // The range "a.b.c.20-22" yields the subnet "a.b.c" and the bounds 20 and 22, adding three
        // devices. An inverted range adds none but still returns true, and a non-numeric bound
        // throws NumberFormatException.
        if (l != -1) {
            int m = s.lastIndexOf('.');
            String subnet = s.substring(0, m);
            String sub1 = s.substring(m + 1, l);
            String sub2 = s.substring(l + 1);
            int min = Integer.parseInt(sub1);
            int max = Integer.parseInt(sub2);
            for (int i = min; i <= max; i++) {
                String ipAddr = subnet + "." + i;
                // getByName can throw UnknownHostException, which stops the loop at that address
                // and leaves verifyDevice.
                addDevice(etype,
                        new IpDeviceAddress(InetAddress.getByName(ipAddr)),
                        mod, swv, firmwareVersion.getSelectedFirmware());
            }
        } else {
            // It's a single address
            addDevice(etype,
                    new IpDeviceAddress(InetAddress.getByName(s)),
                    mod, swv, firmwareVersion.getSelectedFirmware());
        }
        return true;
    }

    public boolean hasValidInput() {
        // Validity depends only on the address text; the model, version and options are not
        // checked here.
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
        // The dialog is told of each insert, removal or attribute change in the address text
        // through an event with id 0 and the command "update".
        listener.actionPerformed(new ActionEvent(this,
                0, "update"));
    }

    public void actionPerformed(ActionEvent ae) {
        // setSelected fires no ActionEvent, so unticking the other box here does not call back
        // into this method.
        if (ae.getSource() == mbusRtuOption) {
            if (isoOption.isSelected()) {
                isoOption.setSelected(false);
            }
        } else {
            if (ae.getSource() == isoOption) {
                // only one of the MBus types can be active,
                // the other is deselected
                if (mbusRtuOption.isSelected()) {
                    mbusRtuOption.setSelected(false);
                }
            }
        }
    }
}
