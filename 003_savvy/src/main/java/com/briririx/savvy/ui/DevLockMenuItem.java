/*
 * Menu entry that calls lock on the device it was built for when performed; the component goes to
 * the DMenuItem constructor and is also kept in a field.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;

/**
 * Menu item to lock a device.
 */
@SuppressWarnings("serial")
public class DevLockMenuItem extends DMenuItem {

	private Component parent;
	private Device device;

	public DevLockMenuItem(Device pDevice, Component pComponent) {
		super(Toolbox.getString("MENU_DEV_LOCK"), pComponent);
		device  = pDevice;
		parent  = pComponent;
	}

	@Override
	void perform() {
		device.lock();
	}
}
