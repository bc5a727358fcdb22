/*
 * Builds a Swing form for defining one or more M4S devices by IP address and turns its check boxes
 * into capability bit masks. The constructor lays out labels and controls in a two-column
 * GridBagLayout and pre-fills the address with nextFreeIp(). Every edit of the address text is
 * passed on to the owning CreatePhantomDialog as an "update" action. verifyDevice later reads
 * every control and builds one Device$Model carrying FbCapabilities. It then hands one device per
 * resolved address to the inherited addDevice. isInputValid applies the inherited isValidAddress
 * to the current text.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Device$Model;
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
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class BasicDeviceConfigPanel extends OptionsPanel implements ActionListener, DocumentListener
{
    private JCheckBox panelCheck;

    private JCheckBox mbusTcpCheck;

    private JCheckBox lib1Check;

    private JCheckBox lib2Check;

    private JCheckBox lib3Check;

    private JCheckBox unisoCheck;

    private JTextField ipField;

    private FirmwareSelector firmwareSource;

    /**
     * Dialog told about address edits through its actionPerformed; fireUpdate calls it without a
     * null check, so it must be set.
     */
    private CreatePhantomDialog listener;

    BasicDeviceConfigPanel(CreatePhantomDialog listener)
    {
        this.listener = listener;
        JLabel optionsLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));
        panelCheck = new JCheckBox(Toolbox.getString("OPTION_PANEL"));
        // Panel, Modbus TCP and unisoCheck start ticked, so an untouched form gives opt = 0x2000 |
        // 2 | 0x40 = 0x2042 and opa = 1024 | 0x80 = 0x480 in verifyDevice.
        panelCheck.setSelected(true);
        mbusTcpCheck = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
        mbusTcpCheck.setSelected(true);
        lib1Check = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
        lib1Check.addActionListener(this);
        lib2Check = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
        lib2Check.addActionListener(this);
        lib3Check = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
        unisoCheck = new JCheckBox(Toolbox.getString("OPTION_MBG_UNISO"));
        unisoCheck.setSelected(true);
        JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
        ipField = new JTextField(nextFreeIp());
        // The width is forced to 200 pixels and the preferred height is kept; setting the minimum
        // as well stops GridBagLayout from shrinking the field when the panel gets less than its
        // preferred size.
        Dimension d = ipField.getPreferredSize();
        d.width = 200;
        ipField.setMinimumSize(d);
        ipField.setPreferredSize(d);
        // The listener is added after the initial text is set, so the pre-filled address fires no
        // update.
        ipField.getDocument().addDocumentListener(this);

        JLabel verLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
        firmwareSource = Firmware.getIdList(4);

        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // One constraints object is reused for every add, which works because GridBagLayout copies
        // the constraints at each add. Column 0 holds right-aligned labels and column 1
        // left-aligned controls; the options label shares row 0 with panelCheck, and rows 1 to 5
        // have no label.
        gc.insets = new Insets(2, 5, 2, 5);
        gc.anchor = GridBagConstraints.EAST;
        gc.gridy = 0;
        gc.gridx = 0;
        add(optionsLabel, gc);
        gc.gridy = 6;
        add(ipLabel, gc);
        gc.gridy = 7;
        add(verLabel, gc);

        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 1;
        gc.gridy = 0;
        add(panelCheck, gc);
        gc.gridy = 1;
        add(mbusTcpCheck, gc);
        gc.gridy = 2;
        add(lib1Check, gc);
        gc.gridy = 3;
        add(lib2Check, gc);
        gc.gridy = 4;
        add(lib3Check, gc);
        gc.gridy = 5;
        add(unisoCheck, gc);

        gc.gridy = 6;
        add(ipField, gc);
        gc.gridy = 7;
        add(firmwareSource, gc);
    }

    @Override
    public boolean verifyDevice(Device d) throws java.net.UnknownHostException
    {
        // A fresh model is made on each call, and every device created by this call is given this
        // same instance.
        Device$Model model = new Device$Model(0, null);
        // The masks start from fixed bases and gain one flag per ticked box; for example, lib1 and
        // lib3 ticked give fb = 33 | 0x2 | 0x8 = 43.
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
        // This one box sets a flag in both opt and opa.
        if (unisoCheck.isSelected()) {
            opt |= 0x40;
            opa |= 0x80;
        }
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
                // getByName throws UnknownHostException out of verifyDevice and ends the loop, and
                // by then the earlier addresses of the range have already gone to addDevice.
                addDevice(DeviceType.M4S, new IpDeviceAddress(InetAddress
                        .getByName(ipPrefix + "." + i)), model, null,
                        firmwareSource.getSelectedFirmware());

            }
        } else {
            // Without a hyphen, the whole text is one address or host name.
            addDevice(DeviceType.M4S, new IpDeviceAddress(InetAddress
                    .getByName(rangeStr)), model, null,
                    firmwareSource.getSelectedFirmware());
        }
        // Reached only when no exception was thrown; failures show up only as exceptions.
        return true;
    }

    /**
     * No box on this panel depends on another, so clicks need no handling here; the states are
     * read only in verifyDevice.
     */
    public void actionPerformed(ActionEvent e)
    {
    }

    /**
     * All three document callbacks forward to fireUpdate, so insertions, removals and attribute
     * changes all reach the dialog.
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
        // The event's source is this panel, with id 0 and the command "update".
        listener.actionPerformed(new ActionEvent(this, 0, "update"));
    }

    @Override
    public boolean isInputValid() {
        // Only the address text decides validity; no combination of check boxes can make the form
        // invalid.
        return isValidAddress(ipField.getText());
    }
}
