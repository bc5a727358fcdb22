/*
 * Version 3.12 device: binds firmware for the given number and model, then resets.
 */
package com.briririx.savvy.model;

public class DeviceODE3$V312 extends DeviceODE3 {

	DeviceODE3$V312(DeviceAddress addr, int firmwareVersion, Device$Model model) {
		super(addr, model, VERSION_3_12);
		bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
		resetDevice();
	}
}
