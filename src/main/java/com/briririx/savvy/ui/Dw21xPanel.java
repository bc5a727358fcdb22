package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;

/**
 * Device form for the dw21x modules, whose firmware comes from the dwM5 family whatever the
 * device type.
 */
class Dw21xPanel extends DeviceFormPanel
{
	Dw21xPanel(DeviceDialog dialog, DeviceType deviceType)
	{
		super(dialog, deviceType);
	}

	Dw21xPanel(DeviceDialog dialog, DeviceType deviceType, Device device)
	{
		super(dialog, deviceType, device);
	}

	@Override
	protected int getFirmwareFamily(DeviceType deviceType)
	{
		// 5 selects the standard (dwM5) firmware id list
		return 5;
	}
}
