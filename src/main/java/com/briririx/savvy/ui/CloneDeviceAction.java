package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Factory;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.IpDeviceAddress;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

public class CloneDeviceAction extends DMenuItem {
    private Component component;
    private Device device;

    public CloneDeviceAction(Device device, Component component, boolean enabled) {
        super(Toolbox.getString("MENU_CLONE"), component);
        this.component = component;
        this.device = device;
        setEnabled (enabled);
    }

    @Override
    void performAction() throws IOException, IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException {
        // A null result means the user cancelled, and nothing is cloned.
        String name = (String) JOptionPane.showInputDialog(
                component,
                Toolbox.getString("LABEL_DIR_PHANTOM"),
                Toolbox.getString("TITLE_DIR_PHANTOM"),
                JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"),
                null,
                null);

        if (name != null) {
            try {
                // The entered text is resolved as a host name or IP literal; the clone is a
                // phantom of the same type and firmware version carrying the source's program,
                // settings, links and user data (Device$Factory.moveDevice).
                Device$Factory.moveDevice(device, new IpDeviceAddress(InetAddress.getByName(name)), device.getFirmware2().getVersion());
            } catch (UnknownHostException e) {
                runOnEventThread();
            }
        }
    }
}
