/*
 * Asks the user for the address of one device type through the serial port channel's prompt. A
 * chosen address is added to the directory as a placeholder.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.SerialPortChannel;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Directory;

import javax.swing.JFrame;

public class ConnectDeviceMenuItem extends DMenuItem {

	private JFrame frame;
	private DeviceType connection;

	public ConnectDeviceMenuItem(JFrame frame, DeviceType connection) {
		super(connection.getName());
		this.frame = frame;
		this.connection = connection;
	}

	/**
	 * Same as above, but the menu shows the given name instead of the device type's name.
	 */
	public ConnectDeviceMenuItem(JFrame frame, DeviceType connection, String name) {
		super(name);
		this.frame = frame;
		this.connection = connection;
	}

	@Override
	void performAction() {
		DeviceAddress address = SerialPortChannel.promptForAddress(connection, frame);
		// A null address means the prompt gave no address, so nothing is added.
		if (address != null) {
			Directory.addPlaceholder(address);
		}
	}

}
