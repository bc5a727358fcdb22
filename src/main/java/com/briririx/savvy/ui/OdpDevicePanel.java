/*
 * Builds the option form for ODP devices and, in verifyDevice, turns its checkboxes into hardware,
 * software and option bit masks in one FbCapabilities. That value is set on the model from
 * ODPModelSelector before one ODP device is added per entered address. The version combo defaults
 * to its last entry. Edits to the address field are forwarded to the owning CreatePhantomDialog as
 * "update" actions. actionPerformed enforces dependencies among the checkboxes: encoder 2 and
 * library 4 require encoder 1, and encoder 2 and Modbus RTU exclude each other.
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
    This is the panel containing options for ODP
    models.

 */
class OdpDevicePanel
        extends OptionsPanel
        implements ActionListener, DocumentListener {
    private ODPModelSelector modelSelector;
    private JComboBox versionCombo;
    private JCheckBox panelOption;
    private JCheckBox mbusRtuOption;
    private JCheckBox ioOption;
    private JCheckBox mbusTcpOption;
    private JCheckBox lib1Option;
    private JCheckBox lib2Option;
    private JCheckBox lib3Option;
    private JCheckBox lib4Option;
    private JCheckBox enc1Option;
    private JCheckBox enc2Option;
    private JCheckBox rtcOption;
    private JTextField ipField;
    private FirmwareSelector firmwareVersion;
    private CreatePhantomDialog listener;

    OdpDevicePanel(CreatePhantomDialog listener) {
        this.listener = listener;
        JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        modelSelector = new ODPModelSelector(listener);
        JLabel versionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
        versionCombo = new JComboBox(DeviceType.ODP.
                getPhantomSoftwareVersions(4096));
        versionCombo.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
        // Picks the last version offered. With an empty list the index is -1, so no version is
        // selected and verifyDevice would read null.
        versionCombo.setSelectedIndex(versionCombo.getItemCount() - 1);

        JLabel optionLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        panelOption = new JCheckBox(Toolbox.getString("OPTION_PANEL"), true);
        mbusRtuOption = new JCheckBox(Toolbox.getString("OPTION_MBUS_RTU"));
        // Modbus RTU, library 1, library 2, library 4, encoder 1 and encoder 2 report clicks here.
        // Of these, actionPerformed acts only on Modbus RTU, library 4 and the two encoders.
        mbusRtuOption.addActionListener(this);
        ioOption = new JCheckBox(Toolbox.getString("OPTION_IO"));
        mbusTcpOption = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        lib1Option = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        lib1Option.addActionListener(this);
        lib2Option = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib2Option.addActionListener(this);
        lib3Option = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
        lib4Option = new JCheckBox(Toolbox.getString("OPTION_LIB_4"));
        lib4Option.addActionListener(this);
        enc1Option = new JCheckBox(Toolbox.getString("OPTION_ENC1"));
        enc1Option.addActionListener(this);
        enc2Option = new JCheckBox(Toolbox.getString("OPTION_ENC2"));
        enc2Option.addActionListener(this);
        rtcOption = new JCheckBox(Toolbox.getString("OPTION_RTC"));

        JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField(nextFreeIp());
        Dimension dim = ipField.getPreferredSize();
        // Fixes the field width at 200 while keeping the computed height. The matching minimum
        // size stops GridBagLayout from collapsing the field when space runs short.
        dim.width = 200;
        ipField.setMinimumSize(dim);
        ipField.setPreferredSize(dim);
        ipField.getDocument().addDocumentListener(this);
        JLabel fwvLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
        firmwareVersion = Firmware.getIdList(4);

        // Labels occupy column 0 at rows 0, 1, 2, 13 and 14. The eleven checkboxes fill rows 2 to
        // 12 in column 1, with encoder 1, encoder 2 and RTC placed before library 3 and library 4,
        // so screen order differs from field order.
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

        gbc.gridy = 13;
        add(ipLabel, gbc);
        gbc.gridy = 14;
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
        add(ioOption, gbc);
        gbc.gridy = 5;
        add(mbusTcpOption, gbc);
        gbc.gridy = 6;
        add(lib1Option, gbc);
        gbc.gridy = 7;
        add(lib2Option, gbc);
        gbc.gridy = 8;
        add(enc1Option, gbc);
        gbc.gridy = 9;
        add(enc2Option, gbc);
        gbc.gridy = 10;
        add(rtcOption, gbc);
        gbc.gridy = 11;
        add(lib3Option, gbc);
        gbc.gridy = 12;
        add(lib4Option, gbc);
        gbc.gridy = 13;
        add(ipField, gbc);
        gbc.gridy = 14;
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
        // As an example, ticking I/O, encoder 1 and encoder 2 gives sFlags = 0xe | 0x10 | 0x20 =
        // 0x3e, and adding library 4 gives hFlags = 33 | 0x10 = 49.
        int hFlags = 33;
        int sFlags = 0;
        int oFlags = 0;

        if (panelOption.isSelected()) {
            oFlags |= 0x2000;
        }
        if (mbusRtuOption.isSelected()) {
            oFlags |= 0x1;
            sFlags |= 0x40;
        }
        if (ioOption.isSelected()) {
            // One checkbox sets three bits at once: 0x2, 0x4 and 0x8.
            sFlags |= 0xe;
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
        if (lib4Option.isSelected()) {
            hFlags |= 0x10;
        }
        if (enc1Option.isSelected()) {
            sFlags |= 0x10;
        }
        if (enc2Option.isSelected()) {
            sFlags |= 0x20;
        }
        // Capabilities are applied once, before the address loop, so every device below is added
        // with this same model object.
        mod.setCapabilities(new FbCapabilities(hFlags, Capabilities.
                getCurrentVendor().id, sFlags, oFlags));
        String s = ipField.getText();
        int l = s.indexOf('-');
        // The range "a.b.c.5-7" splits at the last dot and at the dash into the subnet "a.b.c" and
        // the bounds 5 and 7, adding three devices. If the lower bound exceeds the upper, none are
        // added yet true is still returned. Non-numeric bounds throw NumberFormatException.
        if (l != -1) {
            int m = s.lastIndexOf('.');
            String subnet = s.substring(0, m);
            String sub1 = s.substring(m + 1, l);
            String sub2 = s.substring(l + 1);
            int min = Integer.parseInt(sub1);
            int max = Integer.parseInt(sub2);
            for (int i = min; i <= max; i++) {
                String ipAddr = subnet + "." + i;
                // An UnknownHostException from getByName stops the loop at that address and
                // propagates to the caller.
                addDevice(DeviceType.ODP,
                        new IpDeviceAddress(InetAddress.getByName(ipAddr)),
                        mod, swv, firmwareVersion.getSelectedFirmware());
            }
        } else {
            // It's a single address
            addDevice(DeviceType.ODP,
                    new IpDeviceAddress(InetAddress.getByName(s)),
                    mod, swv, firmwareVersion.getSelectedFirmware());
        }
        return true;
    }

    public boolean hasValidInput() {
        // Only the address text decides validity; checkbox dependencies are kept by
        // actionPerformed, not checked here.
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
        // The dialog receives this panel as source, id 0 and the command "update" on each change
        // to the address text.
        listener.actionPerformed(new ActionEvent(this,
                0, "update"));
    }

    public void actionPerformed(ActionEvent ae) {
        // Two independent chains run for every event. The first keeps encoder 2 and library 4
        // dependent on encoder 1, and the second keeps Modbus RTU and encoder 2 exclusive.
        // Unticking encoder 1 clears encoder 2 and library 4, while ticking library 4 turns
        // encoder 1 on.
        if (ae.getSource() == enc1Option) {
            if (!enc1Option.isSelected()) {
                // encoder 2 and library 4 need encoder 1
                enc2Option.setSelected(false);
                lib4Option.setSelected(false);
            }
        } else {
            if (ae.getSource() == enc2Option) {
                if (enc2Option.isSelected()) {
                    // select encoder one also
                    enc1Option.setSelected(true);
                }
            } else {
                if (ae.getSource() == lib4Option) {
                    if (lib4Option.isSelected()) {
                        // library 4 needs encoder 1
                        enc1Option.setSelected(true);
                    }
                }
            }
        }
        // Kept outside the first chain so that ticking encoder 2 passes through both: encoder 1 is
        // turned on above and Modbus RTU off below. setSelected fires no ActionEvent, so these
        // changes do not run this method again.
        if (ae.getSource() == mbusRtuOption) {
            if (mbusRtuOption.isSelected()) {
                // Modbus RTU and encoder 2 exclude each other
                enc2Option.setSelected(false);
            }
        } else {
            if (ae.getSource() == enc2Option) {
                if (enc2Option.isSelected()) {
                    mbusRtuOption.setSelected(false);
                }
            }
        }
    }
}
