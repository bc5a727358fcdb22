/*
 * Text-field panel that creates devices of a fixed type and model from one IP address, or from a
 * range of addresses that share their first three parts. Each edit to the field is forwarded to
 * the owning dialog as an "update" action, and verifyDevice2 decides whether the input is valid.
 * verifyDevice then creates one device per address.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$Factory;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceOpStn;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.IpDeviceAddress;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class IpRangeField extends OptionsPanel implements DocumentListener {
    private DeviceType target;
    /**
     * Model passed to every device created here; CreateDialog supplies one of DeviceOpStn.MODELS.
     */
    Device$Model model;
    private JTextField ipField;
    private DeviceDialog listener;

    IpRangeField(DeviceDialog listener, DeviceType target, Device$Model model) {
        this.listener = listener;
        this.target = target;
        this.model = model;
        JLabel ipLabel = new JLabel(Toolbox.localize("DIALOG_IP_ADDR"));
        ipField = new JTextField();
        // Fixes the field width at 200 pixels while keeping the text field's natural height.
        Dimension size = ipField.getPreferredSize();
        size.width = 200;
        ipField.setMinimumSize(size);
        ipField.setPreferredSize(size);
        // Registered before setText, so the suggested address fires a document event and the
        // dialog checks the OK state for it straight away.
        ipField.getDocument().addDocumentListener(this);
        ipField.setText(nextAddressString());

        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(ipLabel, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 1;
        constraints.gridy = 0;
        add(ipField, constraints);
    }

    /**
     * Creates a device for the entered address, or for every address of a
     * range written as "a.b.c.first-last".
     */
    @Override
    protected boolean verifyDevice(Device preloadedDevice)
        throws IllegalAccessException,
               NoSuchMethodException,
               InvocationTargetException,
               MalformedURLException,
               UnknownHostException {
        String addrText = ipField.getText();
        int end = addrText.indexOf('-');
        if (end != -1) {
            int start = addrText.lastIndexOf('.');
            String prefix = addrText.substring(0, start);
            int lower = Integer.parseInt(addrText.substring((start + 1), end));
            int upper = Integer.parseInt(addrText.substring(end+1));
            for (int i = lower; i <= upper; i++)
                Device$Factory.create(target,
                                                 new IpDeviceAddress(InetAddress.getByName(prefix + "." + i)),
                                                 model,
                                                 DeviceOpStn.SOFTWARE_VERSION,
                                                 12288);
        } else {
            // A single entry may also be a host name, since InetAddress.getByName resolves it; a
            // name that cannot be resolved throws UnknownHostException.
            Device$Factory.create(target,
                                             new IpDeviceAddress(InetAddress.getByName(addrText)),
                                             model,
                                             DeviceOpStn.SOFTWARE_VERSION,
                                             12288);
        }
        return true;
    }

    @Override
    public boolean verifyDevice2(Device knownDevice) {
        if (knownDevice != null)
            return true;
        else
            return (isValidIpAddress(ipField.getText()));
    }

    @Override
    public void changedUpdate(DocumentEvent e) { notifyChange(); }
    @Override
    public void insertUpdate(DocumentEvent e) { notifyChange(); }
    @Override
    public void removeUpdate(DocumentEvent e) { notifyChange(); }

    /**
     * Each keystroke makes the dialog re-run its OK-button check through the "update" command.
     */
    private void notifyChange() {
        listener.actionPerformed(new ActionEvent(this, 0, "update"));
    }
}
