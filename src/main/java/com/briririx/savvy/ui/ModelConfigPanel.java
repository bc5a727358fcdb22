/*
 * Builds a form that defines Yaskawa F7 devices from a chosen model, capability check boxes, an IP
 * address or address range, and a firmware choice. The constructor fills the model combo from
 * DeviceType.YASKAWA_F7 and lays out labels and controls in two GridBagLayout columns. Edits to
 * the address field reach the CreatePhantomDialog as "update" actions. verifyDevice takes the
 * model chosen in the combo and sets capability masks on it. It then adds one device per address
 * with the fixed DeviceYaskawaF7.SOFTWARE_VERSION and the selected firmware.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.DeviceYaskawaF7;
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
 * The basic configuration panel for Yaskawa F7 devices
 */
class ModelConfigPanel extends OptionsPanel implements ActionListener,
        DocumentListener {
    private JComboBox modelCombo;

    private JCheckBox panelCheck;

    private JCheckBox mbusTcpCheck;

    private JCheckBox lib1Check;

    private JCheckBox lib2Check;

    private JCheckBox lib3Check;

    private JTextField ipField;

    private FirmwareSelector firmwareSource;

    /**
     * Receives an "update" action on every address edit, so it must not be null.
     */
    private CreatePhantomDialog listener;

    /**
     * The declared reflective exceptions are not caught here, so whoever creates the panel must
     * handle them.
     */
    ModelConfigPanel(CreatePhantomDialog listener)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        this.listener = listener;
        JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        // A JComboBox built from a non-empty array selects its first entry, so a model is chosen
        // from the start.
        modelCombo = new JComboBox(DeviceType.YASKAWA_F7.getModels());
        JLabel optionsLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        panelCheck = new JCheckBox(Toolbox.getString("OPTION_PANEL"));
        panelCheck.setSelected(true);
        mbusTcpCheck = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        // Panel and Modbus TCP start ticked, so an untouched form yields opt = 0x2000 | 2 =
        // 0x2002.
        mbusTcpCheck.setSelected(true);
        lib1Check = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        lib1Check.addActionListener(this);
        lib2Check = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib2Check.addActionListener(this);
        lib3Check = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
        JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField(nextFreeIp());
        Dimension d = ipField.getPreferredSize();
        // Fixing width and minimum at 200 pixels keeps the field from collapsing when the layout
        // lacks room.
        d.width = 200;
        ipField.setMinimumSize(d);
        ipField.setPreferredSize(d);
        // The listener is attached after the initial text, so pre-filling fires nothing.
        ipField.getDocument().addDocumentListener(this);

        JLabel verLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
        firmwareSource = Firmware.getIdList(4);

        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // The reused gc is safe because GridBagLayout copies the constraints on each add. The
        // model sits in row 0, the options label shares row 1 with panelCheck, and rows 2 to 5
        // carry check boxes without labels.
        gc.insets = new Insets(2, 5, 2, 5);
        gc.anchor = GridBagConstraints.EAST;
        gc.gridy = 0;
        gc.gridx = 0;
        add(modelLabel, gc);
        gc.gridy = 1;
        add(optionsLabel, gc);
        gc.gridy = 6;
        add(ipLabel, gc);
        gc.gridy = 7;
        add(verLabel, gc);

        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 1;
        gc.gridy = 0;
        add(modelCombo, gc);
        gc.gridy = 1;
        add(panelCheck, gc);
        gc.gridy = 2;
        add(mbusTcpCheck, gc);
        gc.gridy = 3;
        add(lib1Check, gc);
        gc.gridy = 4;
        add(lib2Check, gc);
        gc.gridy = 5;
        add(lib3Check, gc);

        gc.gridy = 6;
        add(ipField, gc);
        gc.gridy = 7;
        add(firmwareSource, gc);
    }

    @Override
    public boolean verifyDevice(Device d) throws java.net.UnknownHostException {
        // setCapabilities below acts on whatever object selectedModel returns for the current
        // combo choice.
        Device$Model model = selectedModel(modelCombo);

        // No box here touches opa, so it stays 1024; all three libraries ticked give fb = 33 | 0x2
        // | 0x4 | 0x8 = 47.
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
                // Every device in the range gets the same model and software version, and the
                // firmware selector is read again on each pass. A failed lookup throws after the
                // earlier addresses have already been added.
                addDevice(DeviceType.YASKAWA_F7, new IpDeviceAddress(InetAddress
                        .getByName(ipPrefix + "." + i)), model,
                        DeviceYaskawaF7.SOFTWARE_VERSION, firmwareSource
                        .getSelectedFirmware());

            }
        } else {
            // A text without a hyphen is resolved as one address or host name.
            addDevice(DeviceType.YASKAWA_F7, new IpDeviceAddress(InetAddress
                    .getByName(rangeStr)), model,
                    DeviceYaskawaF7.SOFTWARE_VERSION, firmwareSource
                    .getSelectedFirmware());
        }
        // True whenever no exception left the method.
        return true;
    }

    /**
     * No box here depends on another; check box states matter only when verifyDevice reads them.
     */
    public void actionPerformed(ActionEvent e)
    {}

    /**
     * Insertions, removals and attribute changes all go through fireUpdate.
     */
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
        // The panel itself is the event source, with id 0 and the command "update".
        listener.actionPerformed(new ActionEvent(this, 0, "update"));
    }

    @Override
    public boolean isInputValid() {
        // Validity rests on the address text alone.
        return isValidAddress(ipField.getText());
    }
}
