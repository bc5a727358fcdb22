package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;

/**
 * Menu item for changing a device's panel name.
 */
public class SetPanelNameMenuItem extends DMenuItem {
    private Component parent;
    private Device device;
    
    /**
     * Create a menu item associated with a specific device
     * @param device The device whose name is to be set.
     * @param parent The parent component for the name entry dialog
     * @param enabled If the name may be changed on this device
     */
    public SetPanelNameMenuItem(Device device, Component parent, boolean enabled) {
        super(Toolbox.getString("TITLE_DEVICE_SET_PANEL_NAME"), parent);
        this.device = device;
        this.parent = parent;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        String newName = TextInputDialog.showInputDialog(parent, 
        		Toolbox.getString("TITLE_SET_PANEL_NAME"), 
        		Toolbox.getString("LABEL_SET_PANEL_NAME"), 
        		device.getFirmware2().getPanelName());
        // A null result means the dialog was cancelled, so the name is left unchanged.
        if (newName != null) device.getFirmware2().setPanelName(newName);
    }
}
