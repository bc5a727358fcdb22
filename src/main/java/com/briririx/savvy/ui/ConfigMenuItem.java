package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class ConfigMenuItem extends DMenuItem
{
    private Device device;

    public ConfigMenuItem(Device device) {
        super(Toolbox.getString("MENU_DEV_INFO"));
	this.device = device;
    }

    @Override
    void performAction()
    {
	// Title, info text and icon are all read from the device when the item is clicked.
	javax.swing.JOptionPane.showMessageDialog(parentComponent, device.getInfoText(), device.getDisplayName(), javax.swing.JOptionPane.INFORMATION_MESSAGE, device.getExecuteIcon());
    }
}
