package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;

/**
 * Provides a defaulted dw24X form panel.
 */

class Dw24xDefaultConfigurer
				extends DeviceFormPanel
{
	/**
	 * constructor for new devices
	 */
	Dw24xDefaultConfigurer(DeviceDialog parent, DeviceType deviceType)
	{
		super(parent, deviceType, null);
	}

	/**
	 * constructor for new devices or for editing the given device
	 */
	Dw24xDefaultConfigurer(DeviceDialog parent,
	                       DeviceType deviceType,
	                       Device device)
	{
		super(parent, deviceType, device);
	}

	/**
	 * The extended firmware id list (family 7) is used for every device type.
	 */
	@Override
	protected int getFirmwareFamily(DeviceType deviceType)
	{
		return 7;
	}

	/**
	 * Determines the default firmware capabilities for this type of device.
	 */
	@Override
	protected int getOptionBits(DeviceType deviceType, boolean needFlag2)
	{
		// Types not listed here get 0, meaning no base flags.
		if (DeviceType.MC == deviceType) {
			return 16793719;
		} else if (DeviceType.DRIVE_PL == deviceType) {
				return 31473777;
		} else if (DeviceType.DRIVE_JLX == deviceType) {
			return 31473777;
		} else if (DeviceType.ODP2 == deviceType) {
			return 16793718;
		} else if (DeviceType.ODE2 == deviceType) {
			return 16793718;
		} else if (DeviceType.ODE3 == deviceType) {
			return 16793718;
		} else if (DeviceType.LTPB == deviceType) {
			return 16793718;
		} else if (DeviceType.CAN_MASTER == deviceType) {
			return 16793718;
		} else if (DeviceType.M7M == deviceType) {
			return 16793718;
		}
		else {
			return 0;
		}
	}

	/**
	 * tweaks availability of checkboxes as appropriate for model
	 */
	@Override
	protected void updateLibraryOptions()
	{
		// Libraries 1, 2, 3, 6 and 9 and EIP/PCCC are always forced on, and library 7 is cleared
		// and locked so it cannot be turned on.
		eipPcccCheck.setSelected(true);
		lib1Check.setSelected(true);
		lib2Check.setSelected(true);
		lib3Check.setSelected(true);
		lib6Check.setSelected(true);
		lib7Check.setSelected(false);
		lib8Check.setSelected(false);
		lib9Check.setSelected(true);
		lib10Check.setSelected(false);
		lib7Check.setEnabled(false);
		lib9Check.setEnabled(true);
		lib10Check.setEnabled(true);
	}
}
