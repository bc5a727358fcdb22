/*
 * Debug menu item that clears the given device's user data, calling clear with 256 on it when
 * chosen.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserData;

public class ClearPanelDataMenuItem extends DMenuItem {
	
	private Device device;
	
    public ClearPanelDataMenuItem(Device d) {
        super("Clear Panel Data");
        device = d;
        setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
	void performAction()
    {
        UserData ud = device.getUserData();
        ud.clear(256);
    }
    
}
