/*
 * Concrete ODE2 drive for software version 1.20; it binds firmware for the given revision and then
 * resets.
 */
package com.briririx.savvy.model;

public class DeviceODE2$V120 extends DeviceODE2 {
	DeviceODE2$V120(DeviceAddress address, int firmwareVersion, Device$Model model) {
		super(address, model, DeviceODE2.V120);
		bindFirmware(Firmware.createForVersion(this, firmwareVersion, model));
		resetDevice();
		}
	}
