/*
 * Builds a form that defines Yaskawa F7 devices with a richer option set: Modbus RTU, I/O, two
 * encoders, four libraries and more. The constructor registers this panel on several check boxes
 * so that actionPerformed can keep dependencies between them while the user clicks. Address edits
 * are forwarded to the owning CreatePhantomDialog as "update" actions. verifyDevice turns the
 * ticked boxes into fb, opa and opt masks on the model chosen in the combo. It then adds one
 * device per address with the fixed DeviceYaskawaF7.SOFTWARE_VERSION.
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
 * The configuration panel for Yaskawa F7 devices, with encoder, RTC and library options
 */
class YaskawaF7ConfigPanel extends OptionsPanel implements ActionListener,
        DocumentListener {
    private JComboBox modelCombo;

    private JCheckBox panelCheck;

    private JCheckBox mbusRtuCheck;

    private JCheckBox ioCheck;

    private JCheckBox mbusTcpCheck;

    private JCheckBox lib1Check;

    private JCheckBox lib2Check;

    private JCheckBox lib3Check;

    private JCheckBox lib4Check;

    private JCheckBox encoder1Check;

    private JCheckBox encoder2Check;

    private JCheckBox rtcCheck;

    private JTextField ipField;

    private FirmwareSelector firmwareSource;

    /**
     * Called by fireUpdate on every address edit, so it must be non-null.
     */
    private CreatePhantomDialog listener;

    /**
     * The reflective exceptions are declared rather than caught, so the code creating this panel
     * has to deal with them.
     */
    YaskawaF7ConfigPanel(CreatePhantomDialog listener)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        this.listener = listener;
        JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        // A JComboBox built from a non-empty array starts with its first model selected.
        modelCombo = new JComboBox(DeviceType.YASKAWA_F7.getModels());
        JLabel optionsLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        panelCheck = new JCheckBox(Toolbox.getString("OPTION_PANEL"));
        // Only the panel box starts ticked; Modbus TCP starts unticked here, and with the RTU,
        // encoder and lib4 boxes all clear, the rules kept by actionPerformed hold from the start.
        panelCheck.setSelected(true);
        mbusRtuCheck = new JCheckBox(Toolbox.getString("OPTION_MBUS_RTU"));
        // Modbus RTU, lib4 and both encoder boxes send their clicks to actionPerformed, which uses
        // them to keep the dependency rules.
        mbusRtuCheck.addActionListener(this);
        ioCheck = new JCheckBox(Toolbox.getString("OPTION_IO"));
        mbusTcpCheck = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        lib1Check = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        lib1Check.addActionListener(this);
        lib2Check = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib2Check.addActionListener(this);
        lib3Check = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
        lib4Check = new JCheckBox(Toolbox.getString("OPTION_LIB_4"));
        lib4Check.addActionListener(this);
        encoder1Check = new JCheckBox(Toolbox.getString("OPTION_ENC1"));
        encoder1Check.addActionListener(this);
        encoder2Check = new JCheckBox(Toolbox.getString("OPTION_ENC2"));
        encoder2Check.addActionListener(this);
        rtcCheck = new JCheckBox(Toolbox.getString("OPTION_RTC"));
        JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField(nextFreeIp());
        Dimension d = ipField.getPreferredSize();
        // The 200-pixel width is set as the minimum too, so GridBagLayout keeps the field wide
        // when space runs short.
        d.width = 200;
        ipField.setMinimumSize(d);
        ipField.setPreferredSize(d);
        // The listener is registered after the initial text, so pre-filling fires no update.
        ipField.getDocument().addDocumentListener(this);

        JLabel verLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
        firmwareSource = Firmware.getIdList(4);

        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // GridBagLayout copies gc at each add, so one object is reused throughout. The options
        // label shares row 1 with panelCheck, rows 2 to 11 are unlabeled boxes, and the address
        // and firmware controls take rows 12 and 13.
        gc.insets = new Insets(2, 5, 2, 5);
        gc.anchor = GridBagConstraints.EAST;
        gc.gridy = 0;
        gc.gridx = 0;
        add(modelLabel, gc);
        gc.gridy = 1;
        add(optionsLabel, gc);
        gc.gridy = 12;
        add(ipLabel, gc);
        gc.gridy = 13;
        add(verLabel, gc);

        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 1;
        gc.gridy = 0;
        add(modelCombo, gc);
        gc.gridy = 1;
        add(panelCheck, gc);
        gc.gridy = 2;
        add(mbusRtuCheck, gc);
        gc.gridy = 3;
        add(ioCheck, gc);
        gc.gridy = 4;
        add(mbusTcpCheck, gc);
        gc.gridy = 5;
        add(lib1Check, gc);
        gc.gridy = 6;
        add(lib2Check, gc);
        gc.gridy = 7;
        add(encoder1Check, gc);
        gc.gridy = 8;
        add(encoder2Check, gc);
        gc.gridy = 9;
        add(rtcCheck, gc);
        gc.gridy = 10;
        add(lib3Check, gc);
        gc.gridy = 11;
        add(lib4Check, gc);

        gc.gridy = 12;
        add(ipField, gc);
        gc.gridy = 13;
        add(firmwareSource, gc);
    }

    @Override
    public boolean verifyDevice(Device d) throws java.net.UnknownHostException {
        // setCapabilities below mutates whatever object selectedModel returns for the current
        // combo choice.
        Device$Model model = selectedModel(modelCombo);

        // opa starts at 0 here, unlike the 1024 used by the sibling panels, so it holds only RTU,
        // I/O and encoder bits. For example, RTU and encoder1 ticked give opt = 1 and opa = 0x40 |
        // 0x10 = 0x50.
        int fb = 33, opa = 0, opt = 0;
        if (panelCheck.isSelected())
            opt |= 0x2000;
        if (mbusRtuCheck.isSelected()) {
            opt |= 1;
            opa |= 0x40;
        }
        // The I/O box sets three bits at once, since 0xe = 0x2 | 0x4 | 0x8.
        if (ioCheck.isSelected())
            opa |= 0xe;
        if (mbusTcpCheck.isSelected())
            opt |= 2;
        if (lib1Check.isSelected())
            fb |= 0x2;
        if (lib2Check.isSelected())
            fb |= 0x4;
        if (lib3Check.isSelected())
            fb |= 0x8;
        // With all four libraries ticked, fb = 33 | 0x2 | 0x4 | 0x8 | 0x10 = 63.
        if (lib4Check.isSelected())
            fb |= 0x10;
        if (encoder1Check.isSelected())
            opa |= 0x10;
        if (encoder2Check.isSelected())
            opa |= 0x20;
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
                // All devices share the model and the fixed software version, and the firmware
                // selection is read again on each pass. A failed lookup throws once the earlier
                // addresses have already been added.
                addDevice(DeviceType.YASKAWA_F7, new IpDeviceAddress(InetAddress
                        .getByName(ipPrefix + "." + i)), model,
                        DeviceYaskawaF7.SOFTWARE_VERSION, firmwareSource
                        .getSelectedFirmware());

            }
        } else {
            // Without a hyphen, the whole text is one address or host name.
            addDevice(DeviceType.YASKAWA_F7, new IpDeviceAddress(InetAddress
                    .getByName(rangeStr)), model,
                    DeviceYaskawaF7.SOFTWARE_VERSION, firmwareSource
                    .getSelectedFirmware());
        }
        // True whenever no exception was thrown.
        return true;
    }

    /**
     * This keeps three rules for user clicks: encoder2 requires encoder1, lib4 requires encoder1,
     * and encoder2 and Modbus RTU exclude each other. setSelected does not fire action events, so
     * changes made here trigger no further handling.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == encoder1Check) {
            // Unticking encoder1 clears both boxes that depend on it.
            if (!encoder1Check.isSelected()) {
                encoder2Check.setSelected(false);
                lib4Check.setSelected(false);
            }
        } else if (e.getSource() == encoder2Check) {
            // Ticking encoder2 or lib4 ticks encoder1 with it; unticking either changes nothing
            // else.
            if (encoder2Check.isSelected()) {
                encoder1Check.setSelected(true);
            }
        } else if (e.getSource() == lib4Check) {
            if (lib4Check.isSelected()) {
                encoder1Check.setSelected(true);
            }
        }
        // This chain is separate from the one above, so an encoder2 event passes through both.
        // Ticking encoder2 therefore ticks encoder1 and unticks Modbus RTU, while ticking RTU
        // clears only encoder2 and leaves encoder1 and lib4 as they are.
        if (e.getSource() == mbusRtuCheck) {
            if (mbusRtuCheck.isSelected()) {
                encoder2Check.setSelected(false);
            }
        } else if (e.getSource() == encoder2Check) {
            if (encoder2Check.isSelected()) {
                mbusRtuCheck.setSelected(false);
            }
        }
    }

    /**
     * All three document callbacks forward to fireUpdate, so every kind of edit reaches the
     * dialog.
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
        // The panel itself is the source, with id 0 and the command "update".
        listener.actionPerformed(new ActionEvent(this, 0, "update"));
    }

    @Override
    public boolean isInputValid() {
        // Only the address text is validated; the check box rules are enforced by actionPerformed
        // instead.
        return isValidAddress(ipField.getText());
    }
}
