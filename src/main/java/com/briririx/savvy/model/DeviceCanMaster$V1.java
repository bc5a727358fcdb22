/*
 * Models a connected CAN master with the unused model: it installs the shared parameter table,
 * binds firmware chosen by version, then resets, in that order.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;

public class DeviceCanMaster$V1 extends DeviceCanMaster
{
	/**
	 * Loaded once when the class initialises and shared by every instance.
	 */
	private static ParameterTable parameters =
		ParameterFileLoader.loadParameterFileSorted(
			"com/briririx/savvy/data/type15.txt", unusedSoftwareVersion, parameterComparator );
	
	DeviceCanMaster$V1( DeviceAddress address, int firmwareVersion )
	{
		super( address, unusedModel );
		initParameterTable( parameters );
		bindFirmware( Firmware.createForVersion( this, firmwareVersion, unusedModel ) );
		resetDevice();
	}
}
