package com.briririx.savvy.canvas;

import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * List entry for a referenced device.
 */
class DeviceEntry extends ListEntry {
	
	private Device device;
	
	DeviceEntry (Device device, DeviceListBase owner) {
		super(owner);
		assert(device != null);
		this.device = device;
		JLabel lab = new JLabel(device.getLabel(), device.getIcon(), SwingConstants.LEFT);
		add(lab);
		add(Box.createHorizontalGlue());
	}
	
	@Override
	public String toString () {
		return "DSFD.DeviceEntry: " + device;
	}

	@Override
	public void showPopup (MouseEvent event) {
		// Passes null as the first argument, so no context component is given for the menu.
		device.showPopupMenu(null, event);
	}
	
	@Override
	public String getToolTip (MouseEvent event) {
		return device.getDescription();
	}

	@Override
	public void clicked (MouseEvent event) {
		// A plain click is passed straight to the device with null context arguments.
		device.handleClick(null, event, null);
	}
}
