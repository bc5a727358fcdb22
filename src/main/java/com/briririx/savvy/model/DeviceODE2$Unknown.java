/*
 * Represents an ODE2 drive whose version parameter held a value create does not list; it binds
 * firmware for the reported revision under the UNKNOWN model and version, refuses interaction, and
 * shows a generic unknown-drive badge.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;

public class DeviceODE2$Unknown extends DeviceODE2 {
	DeviceODE2$Unknown(DeviceAddress address, int firmwareVersion) {
		super(address, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
		bindFirmware(Firmware.createForVersion(this, firmwareVersion, Device$Model.UNKNOWN));
		}

	@Override
	public boolean canInteract() {
		return false;
		}

	@Override
	protected com.briririx.savvy.connections.Shape2 getDefaultBadge() {
		try {
			return new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0D/ode2-unknown.jpg"));
			}
		catch (Exception ex) {
			// Any failure while loading the image falls back to the parent's badge.
			return super.getDefaultBadge();
			}
		}
	}
