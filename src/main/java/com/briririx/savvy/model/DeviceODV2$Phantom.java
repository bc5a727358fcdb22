/*
 * Builds an offline ODV2 device for a given model and version. It loads a new parameter table,
 * binds firmware for the model and resets the device. The phantom badge is cached per instance.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.GraphicImage;
import com.briririx.savvy.connections.Shape2;

/**
 * Phantom DeviceODV2 built for a given model and software version.
 */
public class DeviceODV2$Phantom extends DeviceODV2 {
    
    public DeviceODV2$Phantom(DeviceAddress deviceAddress, Device$Model model, Device$SoftwareVersion version, int versionNumber) {       
        super(deviceAddress, model, version);
        // Every version reads the same type0E file; only the version argument to the loader
        // differs.
        String parmFileName = "com/briririx/savvy/data/type0E.txt";        
        initParameterTable(ParameterFileLoader.loadParameterFileSorted(parmFileName,
                version, DeviceODV2.PARAMETER_ORDER));      
        bindFirmware(Firmware.create(this, versionNumber, model)); 
        resetDevice();
    }
    
	/**
	 * Overrides this function to cache a single instance of the device image.
	 */
	@Override
	protected Shape2 getDefaultBadge() {
		if (defaultBadge == null) {
			try {
                // A failed load, or an index outside PHANTOM_IMAGES, falls back to the parent
                // badge, and that badge is cached.
                defaultBadge = new GraphicImage(0.0, 0.0, 1.0, Toolbox.getImage(PHANTOM_IMAGES[getImageIndex()]));
			} catch (Exception e) {
				defaultBadge = super.getDefaultBadge();
			}	
		}
		return defaultBadge;
	}

}
