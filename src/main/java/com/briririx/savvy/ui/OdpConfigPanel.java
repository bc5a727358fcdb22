/*
 * Builds a form for defining ODP devices from a model chosen in an ODPModelSelector, a software
 * version combo, capability check boxes, an address and a firmware choice. The constructor
 * pre-selects the last listed software version and pre-fills the address with nextFreeIp(). It
 * also shares the owning CreatePhantomDialog with the model selector. Address edits are forwarded
 * to that dialog as "update" actions. verifyDevice sets capability masks on the selector's model
 * and adds one device per address, passing the chosen software version rather than a fixed one.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$SoftwareVersion;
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

class OdpConfigPanel extends OptionsPanel implements ActionListener,
        DocumentListener
{
    private ODPModelSelector modelSelector;

    private JComboBox versionCombo;

    private JCheckBox panelCheck;

    private JCheckBox mbusTcpCheck;

    private JCheckBox lib1Check;

    private JCheckBox lib2Check;

    private JCheckBox lib3Check;

    private JTextField ipField;

    private FirmwareSelector firmwareSource;

    /**
     * Shared with modelSelector and notified on each address edit; fireUpdate needs it non-null.
     */
    private CreatePhantomDialog listener;

    /**
     * The raw JComboBox construction below is what triggers the unchecked warning suppressed here.
     */
    @SuppressWarnings("unchecked")
    OdpConfigPanel(CreatePhantomDialog listener)
    {
        this.listener = listener;
        JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        // The selector gets the same dialog, so it can report to it as well.
        modelSelector = new ODPModelSelector(listener);
        JLabel verLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
        panelCheck = new JCheckBox(Toolbox.getString("OPTION_PANEL"));
        panelCheck.setSelected(true);
        // The versions come from ODP's phantom software versions for 0x1000, and the last entry is
        // preselected. If the list is empty, the index is -1, nothing is selected, and sw is null
        // in verifyDevice.
        versionCombo = new JComboBox(DeviceType.ODP.getPhantomSoftwareVersions(0x1000));
        versionCombo.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
        versionCombo.setSelectedIndex(versionCombo.getItemCount() - 1);
        JLabel optionsLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        mbusTcpCheck = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        // Panel and Modbus TCP start ticked, so an untouched form gives opt 0x2002.
        mbusTcpCheck.setSelected(true);
        lib1Check = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        lib1Check.addActionListener(this);
        lib2Check = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib2Check.addActionListener(this);
        lib3Check = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
        JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField(nextFreeIp());
        Dimension d = ipField.getPreferredSize();
        // The width is fixed at 200 pixels for both preferred and minimum size, so GridBagLayout
        // will not squeeze the field.
        d.width = 200;
        ipField.setMinimumSize(d);
        ipField.setPreferredSize(d);
        // The listener is added only after the initial text is in place, so pre-filling sends no
        // update.
        ipField.getDocument().addDocumentListener(this);

        JLabel firmwareLabel = new JLabel(Toolbox
                .getString("LABEL_FIRMWARE_VERSION"));
        firmwareSource = Firmware.getIdList(4);

        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // GridBagLayout copies gc at each add, so one object serves every component. Model and
        // version take rows 0 and 1, the options label shares row 2 with panelCheck, rows 3 to 6
        // hold unlabeled boxes, and the address and firmware take rows 7 and 8.
        gc.insets = new Insets(2, 5, 2, 5);
        gc.anchor = GridBagConstraints.EAST;
        gc.gridy = 0;
        gc.gridx = 0;
        add(modelLabel, gc);
        gc.gridy = 1;
        add(verLabel, gc);
        gc.gridy = 2;
        add(optionsLabel, gc);
        gc.gridy = 7;
        add(ipLabel, gc);
        gc.gridy = 8;
        add(firmwareLabel, gc);

        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 1;
        gc.gridy = 0;
        add(modelSelector, gc);
        gc.gridy = 1;
        add(versionCombo, gc);
        gc.gridy = 2;
        add(panelCheck, gc);
        gc.gridy = 3;
        add(mbusTcpCheck, gc);
        gc.gridy = 4;
        add(lib1Check, gc);
        gc.gridy = 5;
        add(lib2Check, gc);
        gc.gridy = 6;
        add(lib3Check, gc);

        gc.gridy = 7;
        add(ipField, gc);
        gc.gridy = 8;
        add(firmwareSource, gc);
    }

    @Override
    public boolean verifyDevice(Device d) throws java.net.UnknownHostException
    {
        // The model comes from the selector, not from a combo, and the capabilities set below are
        // applied to that object.
        Device$Model model = modelSelector.getModel();
        // The cast relies on the combo holding only Device$SoftwareVersion items, which
        // getSoftwareVersions supplies.
        Device$SoftwareVersion sw = (Device$SoftwareVersion) versionCombo.getSelectedItem();
        // opa stays 1024 because no box here changes it; with panel, Modbus TCP and lib2 ticked,
        // opt = 0x2002 and fb = 33 | 0x4 = 37.
        int fb = 33, opa = 1024, opt = 0;
        if (panelCheck.isSelected())
            opt |= 0x2000;
        if (mbusTcpCheck.isSelected())
            opt |= 2;
        if (lib1Check.isSelected())
            fb |= 0x2;
        if (lib2Check.isSelected())
            fb |= 0x4;
        if (lib3Check.isSelected())
            fb |= 0x8;

        model.setCapabilities(new FbCapabilities(fb, Capabilities
                .getCurrentVendor().id, opa, opt));

        String rangeStr = ipField.getText();
        int hyphenPos = rangeStr.indexOf('-');
        if (hyphenPos != -1) {
            // looks like a range of devices
            int dotPos = rangeStr.lastIndexOf('.');
            String ipPrefix = rangeStr.substring(0, dotPos);
            int firstSuffix = Integer.parseInt(rangeStr.substring(dotPos + 1,
                    hyphenPos));
            int lastSuffix = Integer.parseInt(rangeStr
                    .substring(hyphenPos + 1));
            for (int i = firstSuffix; i <= lastSuffix; i++) {
                // Each address gets the shared model and the chosen sw, and the firmware selection
                // is read again on every pass. An UnknownHostException stops the loop after the
                // earlier devices have been added.
                addDevice(DeviceType.ODP, new IpDeviceAddress(InetAddress
                        .getByName(ipPrefix + "." + i)), model, sw,
                        firmwareSource.getSelectedFirmware());

            }
        } else {
            // Without a hyphen, the text is resolved as a single address or host name.
            addDevice(DeviceType.ODP, new IpDeviceAddress(InetAddress
                    .getByName(rangeStr)), model, sw,
                    firmwareSource.getSelectedFirmware());
        }
        // Any failure surfaces as an exception, so true is the only value returned.
        return true;
    }

    /**
     * No check box here constrains another, so action events need no handling.
     */
    public void actionPerformed(ActionEvent e)
    {}

    /**
     * Each of the three document callbacks forwards to fireUpdate, whatever the kind of edit.
     */
    public void changedUpdate(DocumentEvent e)
    {
        fireUpdate();
    }

    public void insertUpdate(DocumentEvent e)
    {
        fireUpdate();
    }

    public void removeUpdate(DocumentEvent e)
    {
        fireUpdate();
    }

    private void fireUpdate()
    {
        // The event carries this panel as source, id 0 and the command "update".
        listener.actionPerformed(new ActionEvent(this, 0, "update"));
    }

    @Override
    public boolean isInputValid()
    {
        // Only the address text is checked; the model and version choices do not affect validity.
        return isValidAddress(ipField.getText());
    }
}
