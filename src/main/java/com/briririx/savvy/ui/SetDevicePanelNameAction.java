/*
 * Menu item that edits one device's operator panel name in a text dialog prefilled with the
 * firmware's current name.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;

/**
*	Menu item to set a Device's operator panel name.
*/


public class SetDevicePanelNameAction extends DMenuItem
{
	private Component parent;
	private Device device;

	public SetDevicePanelNameAction( Device device, Component parent, boolean enabled)
	{
		super( Toolbox.getString( "TITLE_DEVICE_SET_PANEL_NAME"), parent);
		this.device = device;
		this.parent = parent;
		setEnabled( enabled);
	}

	@Override
	void performAction()
	{
		String name = TextInputDialog.showInputDialog( parent, Toolbox.getString( "TITLE_SET_PANEL_NAME"), Toolbox.getString( "LABEL_SET_PANEL_NAME"), device.getFirmware2().getPanelName());
		// A null result leaves the name unchanged; any other string, including an empty one, is
		// written to the firmware.
		if ( name != null)
		{
			device.getFirmware2().setPanelName( name);
		}
	}
	
}
