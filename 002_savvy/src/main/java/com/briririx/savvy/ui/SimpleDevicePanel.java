/*
 * Builds a form for a new or existing phantom device of one DeviceType: model, software version,
 * option and library checkboxes, IP address and firmware version, with no preset choice. The
 * constructor seeds the controls either from the prototype or from defaults, then lays them out on
 * a two-column grid. verifyDevice folds the checkboxes into three masks and sets the resulting
 * Capabilities on the chosen model. It then adds one device per entered address or updates the
 * prototype. Each edit of the IP field is passed to the dialog as an "update" action, and
 * verifyDevice2 validates the address only for new devices.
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
 * Only the IP field's document reports to this panel; no control here sends it action events.
 */
class SimpleDevicePanel extends OptionsPanel
    implements DocumentListener
{
    // Set during construction and never changed.
    private DeviceType deviceType;
    private ModelSelector modelSelector;
    private DeviceDialog listener;

    // GUI elements.
    private JComboBox versionCombo;
    private JCheckBox panelOption;
    private JCheckBox mbusTcpOption;
    private JCheckBox eipPcccOption;
    private JCheckBox lib1Option;
    private JCheckBox lib2Option;
    private JCheckBox lib3Option;
    private JCheckBox lib6Option;
    private JCheckBox lib7Option;
    private JCheckBox lib8Option;
    private JTextField ipField;
    private FirmwarePanel firmwarePanel;

    SimpleDevicePanel(DeviceDialog listener,
                             DeviceType type)
        throws IllegalAccessException,
               InstantiationException,
               NoSuchMethodException,
               InvocationTargetException
    {
        // Always passes a null prototype, so this path gets the new-device defaults and an IP
        // field.
        this(listener, type, null);
    }

    /**
     * A non-null prototype must be a phantom. It seeds the model, software version, every checkbox
     * and the firmware major version, and the model selector and IP rows are then left off the
     * panel.
     */
    private SimpleDevicePanel(DeviceDialog listener,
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
        // row is hidden, and verifyDevice falls back to an empty model and a null software
        // version.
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
        lib6Option = new JCheckBox(Toolbox.getString("OPTION_LIB_6"));
        lib7Option = new JCheckBox(Toolbox.getString("OPTION_LIB_7"));
        lib8Option = new JCheckBox(Toolbox.getString("OPTION_LIB_8"));

        ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField();
        Dimension d = ipField.getPreferredSize();
        // An empty text field prefers a very narrow width, so the minimum and preferred widths are
        // pinned at 200 pixels for GridBagLayout.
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
            // Each box mirrors one capability test, and libN reads hasFbeBit(N), which lines up
            // with the bit N that verifyDevice sets for that box.
            panelOption.setSelected(c.hasFwFlag());
            mbusTcpOption.setSelected(c.hasFwSecondary());
            eipPcccOption.setSelected(c.hasFwFlag30());
            lib1Option.setSelected(c.hasFbeBit(1));
            lib2Option.setSelected(c.hasFbeBit(2));
            lib3Option.setSelected(c.hasFbeBit(3));
            lib6Option.setSelected(c.hasFbeBit(6));
            lib7Option.setSelected(c.hasFbeBit(7));
            lib8Option.setSelected(c.hasFbeBit(8));
            // The major version comes from getFirmware2 and preselects the firmware panel.
            int majorVersion = prototype.getFirmware2().getMajorVersion();
            firmwarePanel.setMajorVersion(majorVersion);
        }
        else
        {
            // Panel option on by default for new devices.
            panelOption.setSelected(true);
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

        gbc.gridy++;
        add(optionLabel, gbc);

        // Rows 2 to 10 hold the checkboxes, starting beside the options label, so the address and
        // firmware rows follow at 11 and 12.
        gbc.gridy = 11;
        if (prototype == null)
            add(ipLabel, gbc);

        gbc.gridy++;
        add(fwLabel, gbc);

        // Layout controls on right.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.gridy = 0;
        // The selector is shown only for new devices. In edit mode it still holds the prototype's
        // model, and verifyDevice reads the model from it.
        if ((modelSelector != null) && (prototype == null))
            add(modelSelector, gbc);

        gbc.gridy = 1;
        if (modelSelector != null)
            add(versionCombo, gbc);

        gbc.gridy = 2;
        add(panelOption, gbc);

        gbc.gridy = 3;
        add(mbusTcpOption, gbc);

        gbc.gridy = 4;
        add(eipPcccOption, gbc);

        gbc.gridy = 5;
        add(lib1Option, gbc);

        gbc.gridy = 6;
        add(lib2Option, gbc);

        gbc.gridy = 7;
        add(lib3Option, gbc);

        gbc.gridy = 8;
        add(lib6Option, gbc);

        gbc.gridy = 9;
        add(lib7Option, gbc);

        gbc.gridy = 10;
        add(lib8Option, gbc);

        gbc.gridy = 11;
        if (prototype == null)
            add(ipField, gbc);

        gbc.gridy = 12;
        add(firmwarePanel, gbc);
    }

    /**
     * Builds Capabilities from the checkboxes and applies them, either by adding devices or by
     * updating the prototype. It returns true whenever it completes; an unknown host or a
     * non-numeric range bound throws instead.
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
        Device$SoftwareVersion mCode = null;
        // Without a selector, the placeholder model built above and a null software version go to
        // the factory.
        if (modelSelector != null)
        {
            model = modelSelector.getModel();
            mCode = (Device$SoftwareVersion)
                versionCombo.getSelectedItem();
        }

        // The base library mask is 33 (0x21); each libN box ORs in bit N, for example lib7 adds
        // 0x80 = 1 << 7.
        int sflags = 33;
        // The primary mask gains only 0x8000 here, with no per-type extra bits and no PoE bit,
        // unlike DeviceEditorPanel.
        int mflags = getPrimaryMask(deviceType) | 0x8000;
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

        if (lib6Option.isSelected())
            sflags |= 0x40;

        if (lib7Option.isSelected())
            sflags |= 0x80;

        if (lib8Option.isSelected())
            sflags |= 0x100;

        Capabilities capabilities = new Capabilities(sflags,
                AppSettings.getInstance().capabilityLevel, mflags, nonbits);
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
                    // The same model instance is passed for every address. Each address is
                    // resolved first, so a failure mid-range throws after the earlier addresses
                    // were already passed to addDevice.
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
     * Only the IP text is checked, and only for a new device, since an existing device's panel
     * shows no address field.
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
     * Notifies the dialog after every document change, with this panel as source, id 0 and command
     * "update".
     */
    private void fireUpdate()
    {
        listener.actionPerformed(
            new ActionEvent(this, 0, "update"));
    }

}
