/*
 * Builds an offline ODP device for a chosen model and software version. The version code picks a
 * parameter file, a table loaded from that file is installed, and firmware is bound before the
 * device is reset. The badge is built on first request and then cached for this instance.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

/**
 * Phantom DeviceODP built for a given model and software version.
 */
public class DeviceODP$Phantom extends DeviceODP {

    public DeviceODP$Phantom(DeviceAddress deviceAddress, Device$Model model,
            Device$SoftwareVersion version, int versionNumber) {
        super(deviceAddress, model, version);
        // Code 222 gets the v222 file, and codes 220 and 221 share the v221 file. Any other code,
        // such as 310, falls through to the v300 file.
        String parmFileName = (version.code == 222)
                ? "com/briririx/savvy/data/type07v222.txt"
                : ((version.code == 221) ||
                   (version.code == 220))
                ? "com/briririx/savvy/data/type07v221.txt"
                : "com/briririx/savvy/data/type07v300.txt";
        initParameterTable(ParameterFileLoader.loadParameterFileSorted(parmFileName, version,
                DeviceODP.PARAMETER_ORDER));
        Firmware fw = Firmware.create(this, versionNumber, model);
        bindFirmware(fw);
        resetDevice();
    }

	/**
	 * Overrides this function to cache a single instance of the device image.
	 */
	@Override
	protected Shape2 getDefaultBadge() {
		if (defaultBadge == null) {
			try {
                defaultBadge = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(PHANTOM_IMAGES[getImageIndex()]));
			} catch (Exception e) {
				// An image that fails to load, or an image index outside PHANTOM_IMAGES, falls
				// back to the parent badge, which is then cached as well.
				defaultBadge = super.getDefaultBadge();
			}	
		}
		return defaultBadge;
	}

}
