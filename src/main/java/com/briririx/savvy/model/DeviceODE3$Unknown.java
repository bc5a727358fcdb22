/*
 * Stands for a device whose version value matched no known case: model and version are UNKNOWN, it
 * refuses interaction and shows a fixed image. Unlike the versioned classes, its constructor does
 * not call resetDevice.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;

public class DeviceODE3$Unknown extends DeviceODE3 {
	
	DeviceODE3$Unknown(DeviceAddress addr, int firmwareVersion) {
		super(addr, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
		bindFirmware(Firmware.createForVersion(this, firmwareVersion, Device$Model.UNKNOWN));
	}

    @Override
    public boolean canInteract() {
        return false;
    }
	
	@Override
	protected com.briririx.savvy.connections.Shape2 getDefaultBadge() {
		try {
			return new GraphicImage(0, 0, 1.0, Toolbox.getImage("type11/unknown.jpg"));
		} catch (Exception e) {
			return super.getDefaultBadge();
		}
	}
	
}
