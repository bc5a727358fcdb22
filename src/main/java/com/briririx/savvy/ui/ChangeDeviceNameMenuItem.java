package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.io.IOException;

/**
 * Change device name menu item.
 */
public class ChangeDeviceNameMenuItem extends DMenuItem
{
	/** The owner */
	private Component component;
	
	/** The device to change */
	private Device device;
	
	/**
     * Create a ChangeDeviceNameMenuItem context.
     */
    public ChangeDeviceNameMenuItem(Device theDevice, Component theComponent,
									boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_DEV_CHANGE_NAME"), theComponent);
		device = theDevice;
        component = theComponent;
        setEnabled(devCanSetUserData);
    }

    @Override
    void performAction()
    	throws IOException
    {
        //  Get a string from the user
    	String oldName = device.getFirmware2().getName(); 
    	// Offered prefilled with the current name; null means cancelled and leaves the name as it
    	// was.
    	String v = TextInputDialog.showInputDialog(component,
                Toolbox.getString("TITLE_CHANGE_DEV_NAME"),
				Toolbox.getString("LABEL_CHANGE_NAME"),
				oldName);
    	if (v != null)
			device.getFirmware2().setName(v);
    } 
}
