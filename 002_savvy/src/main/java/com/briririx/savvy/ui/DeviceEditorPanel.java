/*
 * Builds a form that describes a device of one DeviceType and, when confirmed, turns it into
 * device records. The constructor fills the software version, checkboxes and preset either from
 * defaults or from an existing phantom device's capabilities, then lays the controls out on a
 * two-column grid. verifyDevice later folds every checkbox and the chosen preset into three bit
 * masks and wraps them in a Capabilities on the selected model. It then either adds one device per
 * entered IP address or updates the phantom passed in. Edits to the IP field are forwarded to the
 * owning dialog as "update" actions, and preset changes decide whether the library 4 box can be
 * used.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$Factory;
import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AppSettings;
import com.briririx.savvy.model.Capabilities;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwarePanel;
import com.briririx.savvy.model.IpDeviceAddress;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel is its own listener: preset combo selections arrive at actionPerformed, and IP field
 * edits arrive at the three DocumentListener callbacks.
 */
class DeviceEditorPanel extends OptionsPanel
    implements ActionListener, DocumentListener
{
    // Set during construction and never changed.
    private DeviceType deviceType;
    private ModelSelector modelSelector;
    /**
     * Receives an "update" ActionEvent for every change to the IP field text, and is also handed
     * to the model selector when the selector is created.
     */
    private DeviceDialog listener;

    // GUI elements.
    private JComboBox versionCombo;
    private JCheckBox panelOption;
    private JCheckBox mbusTcpOption;
    private JCheckBox eipPcccOption;
    private JCheckBox lib1Option;
    private JCheckBox lib2Option;
    private JCheckBox lib3Option;
    private JCheckBox lib4Option;
    private JCheckBox lib6Option;
    private JCheckBox lib7Option;
    private JCheckBox lib8Option;
    private JCheckBox poeOption;
    /**
     * Index 0 holds the "none" string and the later indexes hold DevicePreset objects, so code
     * that reads the selection checks its type before it casts.
     */
    private JComboBox presetCombo;
    private JTextField ipField;
    private FirmwarePanel firmwarePanel;

    /**
     * Public entry point; it always delegates with a null prototype, which selects the new-device
     * defaults and shows the IP field.
     */
    DeviceEditorPanel(DeviceDialog listener,
                             DeviceType type)
        throws IllegalAccessException,
               InstantiationException,
               NoSuchMethodException,
               InvocationTargetException
    {
        this(listener, type, null);
    }

    /**
     * A non-null prototype must be a phantom device. Its model, software version, capabilities and
     * firmware major version seed the controls, and the model selector and IP rows are left off
     * the panel because an existing device keeps its address.
     */
    private DeviceEditorPanel(DeviceDialog listener,
                             DeviceType type,
                             Device prototype)
        throws IllegalAccessException,
               InstantiationException,
               NoSuchMethodException,
               InvocationTargetException
    {
        this.listener = listener;
        this.deviceType = type;
        JLabel modelLabel;
        JLabel versionLabel;
        JLabel optionLabel;
        JLabel ipLabel;
        JLabel fwLabel;

        modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        // The null checks below treat a null selector as a type with no model choice: the version
        // row is not laid out, and verifyDevice uses an empty model and a null software version.
        modelSelector = type.createModelSelector(listener);

        versionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
        versionCombo = new JComboBox(type.getPhantomSoftwareVersions(8192));
        versionCombo.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));

        optionLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        panelOption = new JCheckBox(Toolbox.getString("OPTION_PANEL"));
        mbusTcpOption = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        eipPcccOption = new JCheckBox(Toolbox.getString("OPTION_EIP_PCCC"));
        lib1Option = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        lib2Option = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib3Option = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
        lib4Option = new JCheckBox(Toolbox.getString("OPTION_LIB_4"));
        lib6Option = new JCheckBox(Toolbox.getString("OPTION_LIB_6"));
        lib7Option = new JCheckBox(Toolbox.getString("OPTION_LIB_7"));
        lib8Option = new JCheckBox(Toolbox.getString("OPTION_LIB_8"));
        poeOption = new JCheckBox(Toolbox.getString("OPTION_POE"));
        presetCombo = new JComboBox();
        presetCombo.addItem(Toolbox.getString("OPTION_NONE"));
        DevicePreset[] options = optionsForType(type);
        for (int i = 0; i < options.length; i++)
            presetCombo.addItem(options[i]);
        // Sized to show the "none" entry plus every preset without a scroll bar; for example, 4
        // presets give 5 rows.
        presetCombo.setMaximumRowCount(options.length + 1);
        // Added only after the items are in place, so the automatic selection of the first item
        // while the combo is filled reaches no listener here.
        presetCombo.addActionListener(this);

        ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField();
        Dimension d = ipField.getPreferredSize();
        // An empty text field prefers a very narrow width, so fixing both the minimum and the
        // preferred width at 200 pixels keeps GridBagLayout from squeezing it.
        d.width = 200;
        ipField.setMinimumSize(d);
        ipField.setPreferredSize(d);
        // Every insert or removal in the field reaches fireUpdate, so the dialog hears about each
        // keystroke.
        ipField.getDocument().addDocumentListener(this);

        fwLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
        firmwarePanel = Firmware.getVersionTable(5);

        if (prototype != null)
        {
            assert(prototype.isPhantom());
            Device$Model model = prototype.getModel();
            if ((modelSelector != null) && (model != null))
                modelSelector.setModel(model);
            Device$SoftwareVersion mCode =
                prototype.getSoftwareVersion();
            if (mCode != null)
                versionCombo.setSelectedItem(mCode);
            Capabilities c = prototype.getProgram().getCapabilities();
            panelOption.setSelected(c.hasFwFlag());
            mbusTcpOption.setSelected(c.hasFwSecondary());
            eipPcccOption.setSelected(c.hasFwFlag30());
            lib1Option.setSelected(c.hasFbeBit(1));
            lib2Option.setSelected(c.hasFbeBit(2));
            lib3Option.setSelected(c.hasFbeBit(3));
            lib4Option.setSelected(c.hasFbeBit(4));
            lib6Option.setSelected(c.hasFbeBit(6));
            lib7Option.setSelected(c.hasFbeBit(7));
            lib8Option.setSelected(c.hasFbeBit(8));
            poeOption.setSelected(c.hasHwFlag29());
            // The index is i + 1 because entry 0 is the "none" item. The first preset whose
            // matches accepts this type and capability set wins, and if none match the combo stays
            // on "none".
            for (int i = 0; i < options.length; i++)
            {
                if (options[i].matches(type, c))
                {
                    presetCombo.setSelectedIndex(i + 1);
                    break;
                }
            }
            // This runs after the preset is chosen because the library 4 rule depends on the
            // selected preset; earlier it would see "none" and disable the box even for a preset
            // that supports it.
            lib4Option.setEnabled(isLibrarySupported());
            int majorVersion = prototype.getFirmware2().getMajorVersion();
            firmwarePanel.setMajorVersion(majorVersion);
        }
        else
        {
            // Panel option on by default for new devices.
            panelOption.setSelected(true);
            // A new panel starts on the "none" preset, which isLibrarySupported rejects, so
            // library 4 starts disabled to agree with it.
            lib4Option.setEnabled(false);
            // Default software version to the last one on the list.
            versionCombo.setSelectedIndex(versionCombo.getItemCount() - 1);
            // Pick an IP address for the device.
            ipField.setText(nextAddressString());
        }

        // Layout constraints.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;

        // Layout labels on left.
        gbc.gridy = 1;
        if (modelSelector != null)
            add(versionLabel, gbc);

        // Row 2 places the options label beside the preset combo, which heads the option rows.
        gbc.gridy++;
        add(optionLabel, gbc);

        // Rows 3 to 13 hold the checkboxes, so the address and firmware labels start at row 14.
        gbc.gridy = 14;
        if (prototype == null)
            add(ipLabel, gbc);

        gbc.gridy++;
        add(fwLabel, gbc);

        // Layout controls on right.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.gridy = 0;
        // The selector is shown only for new devices. In edit mode it still holds the prototype's
        // model, and verifyDevice reads the model from it there.
        if ((modelSelector != null) && (prototype == null))
            add(modelSelector, gbc);

        gbc.gridy = 1;
        if (modelSelector != null)
            add(versionCombo, gbc);

        gbc.gridy = 2;
        add(presetCombo, gbc);

        gbc.gridy = 3;
        add(panelOption, gbc);

        gbc.gridy = 4;
        add(mbusTcpOption, gbc);

        gbc.gridy = 5;
        add(eipPcccOption, gbc);

        gbc.gridy = 6;
        add(lib1Option, gbc);

        gbc.gridy = 7;
        add(lib2Option, gbc);

        gbc.gridy = 8;
        add(lib3Option, gbc);

        gbc.gridy = 9;
        add(lib4Option, gbc);

        gbc.gridy = 10;
        add(lib6Option, gbc);

        gbc.gridy = 11;
        add(lib7Option, gbc);

        gbc.gridy = 12;
        // Library 8 is offered only at engineer level or above. Otherwise row 12 stays empty, but
        // the box keeps its constructed state (from the prototype in edit mode), and verifyDevice
        // still reads it.
        if (com.briririx.savvy.Capabilities.isEngineerOrAbove())
        {
            add(lib8Option, gbc);
        }

        gbc.gridy = 13;
        add(poeOption, gbc);

        gbc.gridy = 14;
        if (prototype == null)
            add(ipField, gbc);

        gbc.gridy = 15;
        add(firmwarePanel, gbc);
    }

    /**
     * Builds Capabilities from the controls and applies them. It returns true whenever it
     * completes; an unresolvable host or a non-numeric range bound ends it with an exception
     * instead.
     */
    @Override
    protected boolean verifyDevice(Device prototype)
        throws IOException,
               IllegalAccessException,
               InterruptedException,
               NoSuchMethodException,
               InvocationTargetException
    {
        // Obtain the device model and software version.
        Device$Model model = new Device$Model(0, null);
        // Without a selector, the placeholder model built above and a null software version go to
        // the factory.
        Device$SoftwareVersion mCode = null;
        if (modelSelector != null)
        {
            model = modelSelector.getModel();
            mCode = (Device$SoftwareVersion)
                versionCombo.getSelectedItem();
        }

        // The base library mask is 33 (0x21) before any checkbox. Each libN box below ORs in bit
        // N; for example, lib6 adds 0x40 = 1 << 6, the same N the constructor passes to hasFbeBit
        // when it reads a prototype.
        int sflags = 33;
        // The type's primary mask always gains 0x8000 and 0x40000000, and 0x80000000 is added for
        // every type except DRIVE_PL.
        int mflags = getPrimaryMask(deviceType)
                     | 0x8000
                     | 0x40000000;
        if (deviceType != DeviceType.DRIVE_PL)
            mflags |= 0x80000000;
        int nonbits =
            getSecondaryMask(deviceType);

        // User wants panel connection.
        if (panelOption.isSelected())
            nonbits |= 0x20000000;

        // The panel, mbusTcp and EIP/PCCC boxes use the top three bits of the secondary mask:
        // 0x20000000, 0x80000000 and 0x40000000.
        if (mbusTcpOption.isSelected())
            nonbits |= 0x80000000;

        // User wants EIP/PCCC.
        if (eipPcccOption.isSelected())
            nonbits |= 0x40000000;

        // User wants nonstandard function block libraries.
        if (lib1Option.isSelected())
            sflags |= 2;

        if (lib2Option.isSelected())
            sflags |= 4;

        if (lib3Option.isSelected())
            sflags |= 8;

        if (lib4Option.isSelected())
            sflags |= 0x10;

        if (lib6Option.isSelected())
            sflags |= 0x40;

        if (lib7Option.isSelected())
            sflags |= 0x80;

        if (lib8Option.isSelected())
            sflags |= 0x100;

        // User wants Power over Ethernet.
        if (poeOption.isSelected())
            mflags |= 0x20000000;

        // Apply any device options selected.
        Object preset = presetCombo.getSelectedItem();
        // The "none" string fails this test, so only a real preset contributes. Its bits are ORed
        // on top, so a preset can add capability bits but never clears bits that the checkboxes
        // set.
        if (preset instanceof DevicePreset)
        {
            DevicePreset o = (DevicePreset) preset;
            mflags |= o.requiredBits;
            nonbits |= o.expectedBits;
        }

        Capabilities capabilities = new Capabilities(sflags,
                AppSettings.getInstance().capabilityLevel, mflags, nonbits);
        // The same model object, carrying these capabilities, is passed to every addDevice call
        // below.
        model.setCapabilities(capabilities);

        if (prototype == null)
        {
            String ipAddr = ipField.getText();
            int dashIndex = ipAddr.indexOf('-');
            if (dashIndex != -1)
            {
                int dotIndex = ipAddr.lastIndexOf('.');
                String prefix = ipAddr.substring(0, dotIndex);
                int fourthOctet1 = Integer.parseInt(
                    ipAddr.substring(dotIndex + 1, dashIndex));
                int fourthOctet2 = Integer.parseInt(ipAddr.substring(dashIndex + 1));
                for (int i = fourthOctet1; i <= fourthOctet2; i++)
                {
                    ipAddr = prefix + "." + i;
                    // Each address is resolved with InetAddress.getByName inside the loop. A
                    // failure part way through throws after the earlier addresses in the range
                    // have already been passed to addDevice.
                    Device$Factory.addDevice(deviceType,
                                       new IpDeviceAddress(
                                               InetAddress.getByName(ipAddr)),
                                       model, mCode, firmwarePanel.getVersion());
                }
            }
            else
            {
                Device$Factory.addDevice(deviceType,
                                   new IpDeviceAddress(
                                           InetAddress.getByName(ipAddr)),
                                   model, mCode, firmwarePanel.getVersion());
            }
        }
        else
            Device$Factory.updatePhantom(prototype, model, mCode, firmwarePanel.getVersion());

        return true;
    }

    /**
     * Only the IP text is checked; no checkbox or preset choice can make the input invalid.
     */
    @Override
    public boolean verifyDevice2(Device prototype)
    {
        // An existing device needs no address.
        if (prototype != null)
            return true;

        // Otherwise the entered address must be valid.
        String tmp = ipField.getText();
        return isValidIpAddress(tmp);
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        fireUpdate();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        fireUpdate();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        fireUpdate();
    }

    /**
     * The event's source is this panel, its id is 0 and its command is "update", whichever of the
     * three document callbacks fired.
     */
    private void fireUpdate()
    {
        listener.actionPerformed(
            new ActionEvent(this, 0, "update"));
    }

    /**
     * Fires on preset changes. A disabled box still reports isSelected, so the tick is cleared
     * first; otherwise verifyDevice would still add 0x10 for a preset that does not allow library
     * 4.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Library 4 is only available for some presets.
        boolean isLibrarySupported = isLibrarySupported();
        if (!isLibrarySupported)
            lib4Option.setSelected(false);
        lib4Option.setEnabled(isLibrarySupported);
    }

    /**
     * Compares the selected item by reference against six fixed preset instances; the "none"
     * string and any other preset give false.
     */
    private boolean isLibrarySupported()
    {
        Object option = presetCombo.getSelectedItem();
        return ((option == option15) || (option == option16) ||
                (option == option18) || (option == option22) ||
                (option == option23) || (option == option38));
    }

}
