/*
 * Builds an off-line type02 drive from the model and software version it is given, without reading
 * them from hardware, and draws it with the phantom image set.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Off-line stand-in for a drive, built from the data table rather than from the hardware.
 */
public class DeviceE$Phantom extends DeviceE {
	
	/**
	 * Unlike the versioned subclasses, every construction reloads the parameter table for the
	 * given version. Firmware comes from createFirmware, not from createFirmwareByVersion.
	 */
	public DeviceE$Phantom( DeviceAddress address, Device$Model model, Device$SoftwareVersion softwareVersion, int portChannel ) {
		super( address, model, softwareVersion );
		
		// populate parameter manager:
		ConnectionRegistry registry = com.briririx.savvy.ParameterTableLoader.load( "com/briririx/savvy/data/type02.txt",
				softwareVersion, DeviceE.parameterOrder );
		this.initParameters( registry );
		
		// assign software:
		this.attachFirmware( Firmware.createFirmware( this, portChannel, model ) );

		this.resetAll();
	}

    @Override
    protected com.briririx.savvy.connections.Shape2 getHoverRegion() {
		if( phantomImageCache == null ) {
			try {
				phantomImageCache = new com.briririx.savvy.connections.ImageShape( 0, 0, 1.0,
					Toolbox.loadImage( DeviceE.phantomImagePaths[this.getImageIndex()] )
				);
			} catch( Exception ex ) {
				// When the image fails to load, the parent's region is cached, so the load is not
				// tried again.
				phantomImageCache = super.getHoverRegion();
			}
		}
		return phantomImageCache;
    }

}
