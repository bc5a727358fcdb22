/*
 * Menu item that locks one device by calling its lock method. The parent component is passed to
 * the menu item base and also kept in a field.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;

/**
* 	Menu item to lock a Device.
*/


public class DeviceLockAction extends DMenuItem
{
	private Device device;
	private Component parent;

	public DeviceLockAction (Device device, Component parent)
	{
		super( Toolbox.getString( "MENU_DEV_LOCK"), parent);
		this.device = device;
		this.parent = parent;
	}

	@Override
	void performAction()
	{
		device.lock();
	}

}
