package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.IOException;

public class DeviceExtInfoMenuItem extends DMenuItem
{
    private Device device;

    public DeviceExtInfoMenuItem(Device device) {
        super(Toolbox.getString("MENU_DEV_INFO_EXT"));
	this.device = device;
    }

    @Override
    void performAction() throws IOException
    {
	String info = null;
	if (device.getFirmware2() != null)
	    info = device.getInfoText() + device.getDataViewPath();
	else
	    info = device.getInfoText();

	javax.swing.JOptionPane.showMessageDialog(parentComponent, info, device.getDisplayName(), javax.swing.JOptionPane.INFORMATION_MESSAGE, device.getExecuteIcon());
    }
}
