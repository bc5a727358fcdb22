/*
 * Builds a device from a caller-chosen model, software version and firmware number, with no device
 * reads, and shows it with the phantom image set.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;

public class DeviceODE3$Phantom extends DeviceODE3 {
	
	
	public DeviceODE3$Phantom(DeviceAddress addr, Device$Model model, Device$SoftwareVersion version, int firmwareVersion) {
		super(addr, model, version);
		this.bindFirmware(Firmware.create(this, firmwareVersion, model));
		resetDevice();
	}

	@Override
	protected com.briririx.savvy.connections.Shape2 getDefaultBadge() {
		try {
			// Uses the same image index as the base class, but looks it up in the phantom table;
			// any exception falls back to the base badge.
			return new GraphicImage(0, 0, 1.0, Toolbox.getImage(PHANTOM_IMAGE_PATHS[getImageIndex()]));
		} catch (Exception e) {
			return super.getDefaultBadge();
		}
	}

}
