package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlePort;
import com.briririx.savvy.model.Directory;

import javax.swing.JFrame;

/**
 * Prompt user for discovery settings on a BLE port
 */
public class DiscoverBleMenuItem extends DMenuItem
{
	/** The frame that will be owner for the dialog */
    private JFrame frame;
    
    
    public DiscoverBleMenuItem(JFrame frame)
    {
        super(Toolbox.getString("MENU_DIR_DISC_BLE"));
        this.frame = frame;

        // Disable the menu item while a device is connected
        setEnabled(!Directory.hasConnectedDevice());
    }
    
	@Override
	void performAction() 
    {
        // The frame is the owner of any discovery dialogs.
        BlePort.startDiscovery(frame);
    }
}
