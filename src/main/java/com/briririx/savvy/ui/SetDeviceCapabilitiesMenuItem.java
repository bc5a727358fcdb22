package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.model.Device;

public class SetDeviceCapabilitiesMenuItem extends DMenuItem {

	private Device device;

	public SetDeviceCapabilitiesMenuItem(Device device) {
		super("Set Device Capabilities");
		this.device = device;
		setIcon(Toolbox.getIcon("factory.gif"));
	}

	@Override
	void performAction() {
		// The flag passed to confirmBlocks is the only difference between the plain and Alt
		// actions. The device reconnects and is discovered again only when
		// confirmation succeeds.
		if (device.getProgram().editCapabilities(false))
		{
			device.reconnect();
			AddressUtils.discoverDevice(device.getAddress());
		}
	}
	
	@Override
	void performAltAction() {
		if (device.getProgram().editCapabilities(true))
		{
			device.reconnect();
			AddressUtils.discoverDevice(device.getAddress());
		}
	}

}
