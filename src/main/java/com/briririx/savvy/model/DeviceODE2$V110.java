/*
 * Concrete ODE2 drive for software version 1.10; it binds firmware for the given revision and then
 * resets.
 */
package com.briririx.savvy.model;

public class DeviceODE2$V110 extends DeviceODE2 {
	DeviceODE2$V110(DeviceAddress address, int firmwareVersion, Device$Model model) {
		super(address, model, DeviceODE2.V110);
		bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
		resetDevice();
		}
	}
