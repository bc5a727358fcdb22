package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.awt.Toolkit;

/**
*	Menu item to set a Device's operator panel key.
*/


public class SetDevicePanelKeyAction extends DMenuItem
{
	private Component parent;
	private Device device;

	public SetDevicePanelKeyAction( Device device, Component parent, boolean enabled)
	{
		super( Toolbox.getString( "TITLE_DEVICE_SET_PANEL_KEY"), parent);
		this.device = device;
		this.parent = parent;
		setEnabled( enabled);
	}

	@Override
	void performAction()
	{
		String panelKey = device.getFirmware2().getPanelKey();

		//  It's not a new password, make sure user knows
		//  existing password. If it's a new password, the
		//  empty string always passes this test
		
		String existing = "";
		// The prompt appears only when the device already has a non-null, non-empty key.
		if ( panelKey != null && ! panelKey.equals( existing))
		{
			existing = PasswordDialog.promptPasswordTitled( parent, Toolbox.getString( "TITLE_ENTER_EXISTING_PASSWORD"));
		}
		// null means the prompt was cancelled.
		if ( existing != null)
		{
			if ( existing.equals( panelKey == null ? "" : panelKey))
			{
				String newPassword = PasswordDialog.promptNewPassword( parent, Toolbox.getString( "TITLE_SET_PANEL_KEY"), null);
				if ( newPassword != null)
				{
					// The new key is written straight to this device's firmware.
					device.getFirmware2().setPanelKey( newPassword);
				}
			}
			else
			{
				//  Entered password does not match.
				
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
	
	@Override
	void performAltAction()
	{
		// Shows the current key after encoding, in upper case.
		Toolbox.showMessage( "Encoded operator panel password:", Capabilities.encodePassword( device.getFirmware2().getPanelKey()).toUpperCase());
	}
	
}
