/*
 * Collects options for one or more new YASKAWA_F7 devices and creates them from a single IP
 * address or a range in the last octet. The constructor prefills the address, checks the panel and
 * mbusTcp boxes, and lays out labels and controls on a two-column grid. verifyDevice turns the
 * checked boxes into Capabilities on the chosen model and adds a device for each address with the
 * type's default software version. Edits to the address field are forwarded to the owning
 * CreateDialog as "update" actions, and isInputValid reports whether the current text is a valid
 * address.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$Factory;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Capabilities;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.DeviceYaskawaF7;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwarePanel;
import com.briririx.savvy.model.IpDeviceAddress;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NewDeviceIpRangePanel extends OptionsPanel
    implements ActionListener, DocumentListener
{
    // Set during construction and never changed.
    private CreateDialog listener;

    // GUI elements.
    private JComboBox modelCombo;
    private JCheckBox panelOption;
    private JCheckBox mbusTcpOption;
    private JCheckBox lib1Option;
    private JCheckBox lib2Option;
    private JCheckBox lib3Option;
    private JTextField ipField;
    private FirmwarePanel firmwarePanel;

    NewDeviceIpRangePanel(CreateDialog listener)
        throws IllegalAccessException,
               NoSuchMethodException,
               InvocationTargetException
    {
        this.listener = listener;
        JLabel modelLabel;
        JLabel optionLabel;
        JLabel ipLabel;
        JLabel fwLabel;

        modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        // The model list is fixed to YASKAWA_F7, and verifyDevice reads the choice back through
        // selectedModel.
        modelCombo = new JComboBox(DeviceType.YASKAWA_F7.getModels());

        optionLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        panelOption = new JCheckBox(Toolbox.getString("OPTION_PANEL"), true);
        mbusTcpOption = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        mbusTcpOption.setSelected(true);
        lib1Option = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        // Clicks on library 1 and library 2 are routed to this panel's actionPerformed.
        lib1Option.addActionListener(this);
        lib2Option = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib2Option.addActionListener(this);
        lib3Option = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));

        ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField(nextAddressString());
        Dimension d = ipField.getPreferredSize();
        d.width = 200;
        ipField.setMinimumSize(d);
        ipField.setPreferredSize(d);
        // Every insert or removal in the field reaches fireUpdate, so the dialog hears about each
        // keystroke.
        ipField.getDocument().addDocumentListener(this);

        fwLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
        firmwarePanel = Firmware.getVersionTable(4);

        // Layout constraints.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;

        // Layout labels on left.
        gbc.gridy = 0;
        add(modelLabel, gbc);

        gbc.gridy++;
        add(optionLabel, gbc);

        // Rows 1 to 5 hold the five checkboxes, so the address label moves to row 6, level with
        // ipField, and the firmware label goes to row 7.
        gbc.gridy = 6;
        add(ipLabel, gbc);

        gbc.gridy++;
        add(fwLabel, gbc);

        // Layout controls on right.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 1;
        gbc.gridy = 0;
        add(modelCombo, gbc);

        gbc.gridy++;
        add(panelOption, gbc);

        gbc.gridy++;
        add(mbusTcpOption, gbc);

        gbc.gridy++;
        add(lib1Option, gbc);

        gbc.gridy++;
        add(lib2Option, gbc);

        gbc.gridy++;
        add(lib3Option, gbc);

        gbc.gridy = 6;
        add(ipField, gbc);

        gbc.gridy++;
        add(firmwarePanel, gbc);
    }

    /**
     * Always creates new devices and returns true on completion; the prototype argument is not
     * read. An unknown host or a non-numeric range bound ends it with an exception.
     */
    @Override
    protected boolean verifyDevice(Device prototype)
        throws IllegalAccessException,
               NoSuchMethodException,
               InvocationTargetException,
               MalformedURLException,
               UnknownHostException
    {
        // Build the new device.
        Device$Model model = selectedModel(modelCombo);
        // The base library mask is 33 (0x21), and lib1, lib2 and lib3 add 2, 4 and 8.
        int sflags = 33;
        // The primary mask is fixed at 1024 here. Panel and mbusTcp use 0x2000 and 2 in the
        // secondary mask, which are different bits from those DeviceEditorPanel sets for the same
        // boxes.
        int mflags = 1024;
        int nonbits = 0;

        // Option bits for the new device's capabilities.
        if (panelOption.isSelected())
            nonbits |= 0x2000;

        if (mbusTcpOption.isSelected())
            nonbits |= 2;

        if (lib1Option.isSelected())
            sflags |= 2;

        if (lib2Option.isSelected())
            sflags |= 4;

        if (lib3Option.isSelected())
            sflags |= 8;

        // The capability level comes from com.briririx.savvy.Capabilities.getLevel() rather than
        // from AppSettings.
        Capabilities capabilities = new Capabilities(sflags,
            com.briririx.savvy.Capabilities.getLevel(), mflags, nonbits);
        model.setCapabilities(capabilities);

        // Create one device per address; "a.b.c.x-y" gives a range of last octets.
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
                Device$Factory.addDevice(DeviceType.YASKAWA_F7,
                                   new IpDeviceAddress(
                                           InetAddress.getByName(ipAddr)),
                                   model, DeviceYaskawaF7.DEFAULT_SOFTWARE_VERSION,
                                   firmwarePanel.getVersion());
            }
        }
        else
        {
            Device$Factory.addDevice(DeviceType.YASKAWA_F7,
                               new IpDeviceAddress(
                                       InetAddress.getByName(ipAddr)),
                               model, DeviceYaskawaF7.DEFAULT_SOFTWARE_VERSION,
                               firmwarePanel.getVersion());
        }

        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * Only the address text decides validity; the checkboxes cannot make the input invalid.
     */
    @Override
    public boolean isInputValid()
    {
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
     * Notifies the CreateDialog after every document change, with this panel as source, id 0 and
     * command "update".
     */
    private void fireUpdate()
    {
        listener.actionPerformed(
            new ActionEvent(this, 0, "update"));
    }
}
