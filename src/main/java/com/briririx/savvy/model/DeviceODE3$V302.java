/*
 * Version 3.02 device: binds firmware for the given number and model, then resets.
 */
package com.briririx.savvy.model;

public class DeviceODE3$V302 extends DeviceODE3 {

	DeviceODE3$V302(DeviceAddress addr, int firmwareVersion, Device$Model model) {
		super(addr, model, VERSION_3_02);
		bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
		resetDevice();
	}
}
