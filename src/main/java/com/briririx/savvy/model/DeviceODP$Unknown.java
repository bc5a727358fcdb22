/*
 * Represents an ODP device whose model and version are not known. It uses the default parameter
 * table and firmware chosen by version number alone, and it refuses interaction.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

/**
 * DeviceODP whose model and software version are unknown.
 */
public class DeviceODP$Unknown extends DeviceODP {

    DeviceODP$Unknown(DeviceAddress deviceAddress, int versionNumber) {
        super(deviceAddress, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);

        initParameterTable(getDefaultParameters());
        bindFirmware(Firmware.createForVersion(this, versionNumber, Device$Model.UNKNOWN)); 
    }

	@Override
	public boolean canInteract() {
		return false;
	}

	/**
	 * Caches the badge shared by all unknown ODP devices.
	 */
	@Override
	protected Shape2 getDefaultBadge() {
		// The badge is a static shared with the other unknown and unresolved ODP devices, so it is
		// loaded once. On failure, the parent badge is stored in its place.
		if (DeviceODP.UNKNOWN_BADGE == null) {
			try {
				DeviceODP.UNKNOWN_BADGE = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage("type07/odp-unknown.jpg"));
			} catch (Exception e) {
				DeviceODP.UNKNOWN_BADGE = super.getDefaultBadge();
			}	
		}
		return DeviceODP.UNKNOWN_BADGE;
	}

}
