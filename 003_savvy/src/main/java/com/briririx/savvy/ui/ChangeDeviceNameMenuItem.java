/*
 * Renames a device by asking for a new name, pre-filled with the current value of its name
 * property, and writing the answer back to that property. The entry is enabled only when the
 * caller says so.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.io.IOException;

public class ChangeDeviceNameMenuItem extends DMenuItem {
    private Component parent;
    private Device device;

    public ChangeDeviceNameMenuItem(Device device, Component parent, boolean enable) {
        super(Toolbox.getString("MENU_DEV_CHANGE_NAME"), parent);
        this.device = device;
        // Kept as the owner of the name dialog.
        this.parent = parent;
        setEnabled(enable);
    }

    @Override
    void perform() throws IOException {
        String newName = NameDialog.askName(parent,
                                           Toolbox.getString("TITLE_CHANGE_DEV_NAME"),
                                           Toolbox.getString("LABEL_CHANGE_NAME"),
                                           device.getNameProperty().getValue());
        // A null answer leaves the name property untouched.
        if (newName != null)
            device.getNameProperty().setValue(newName);
    }
}
