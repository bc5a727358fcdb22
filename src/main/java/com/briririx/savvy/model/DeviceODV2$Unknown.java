/*
 * Represents an ODV2 device of unknown model and version. It has the default parameters and
 * version-based firmware, and it refuses interaction.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

/**
 * DeviceODV2 whose model and software version are unknown.
 */
public class DeviceODV2$Unknown extends DeviceODV2 {

    DeviceODV2$Unknown(DeviceAddress deviceAddress, int versionNumber) {
        super(deviceAddress, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
        initParameterTable(getDefaultParameters());
        bindFirmware(Firmware.createForVersion(this, versionNumber, Device$Model.UNKNOWN)); 
    }

	@Override
	public boolean canInteract() {
		return false;
	}

	/**
	 * @return Badge for this object.
	 */
	@Override
	protected Shape2 getDefaultBadge() {
		// This static badge is shared with DeviceODV2$Unresolved, so whichever builds it first
		// sets it for both. A failure stores the parent badge.
		if (DeviceODV2.UNKNOWN_BADGE == null) {
			try {
				DeviceODV2.UNKNOWN_BADGE = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type0E/odv2-unknown.jpg"));
			} catch (Exception e) {
				DeviceODV2.UNKNOWN_BADGE = super.getDefaultBadge();
			}
		}
		return DeviceODV2.UNKNOWN_BADGE;
	}
	
}
