package com.briririx.savvy.connections;

import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * List entry for a referenced device.
 */
class HeaderEntry extends DeviceEntry {
	
	private Device device;
	
	HeaderEntry (Device device, DeviceEntryList owner) {
		super(owner);
		assert(device != null);
		this.device = device;
		JLabel lab = new JLabel(device.getDisplayName(), device.getExecuteIcon(), SwingConstants.LEFT);
		add(lab);
		add(Box.createHorizontalGlue());
	}
	
	@Override
	public String toString () {
		return "DSFD.DeviceEntry: " + device;
	}

	@Override
	public void onClick (MouseEvent event) {
		// Passes null as the first argument, so no context component is given for the menu.
		device.onClick(null, event);
	}
	
	@Override
	public String getTooltipText (MouseEvent event) {
		return device.getInfoText();
	}

	@Override
	public void onDoubleClick (MouseEvent event) {
		// A plain click is passed straight to the device with null context arguments.
		device.handleClick(event);
	}
}
