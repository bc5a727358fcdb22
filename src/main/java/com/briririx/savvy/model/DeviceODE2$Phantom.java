package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;

/**
 * Offline device built from a chosen model and version rather than read from hardware.
 */
public class DeviceODE2$Phantom extends DeviceODE2 {
	public DeviceODE2$Phantom(DeviceAddress address, Device$Model model, Device$SoftwareVersion version, int firmwareVersion) {
		super(address, model, version);
		// Firmware must be bound before resetDevice and before any image lookup, since
		// getImageIndex reads it.
		bindFirmware(Firmware.create(this, firmwareVersion, model));
		resetDevice();
		}

	@Override
	protected com.briririx.savvy.connections.Shape2 getDefaultBadge() {
		try {
			return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(PHANTOM_PHOTO_PATHS[getImageIndex()]));
			}
		catch (Exception ex) {
			return super.getDefaultBadge();
			}
		}
	}
