/*
 * Represents a type02 drive whose version code matched no known subclass. Its constructor loads no
 * parameter table, attaches no firmware and passes a null model, and it offers no menu.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Drive whose software version was not recognised; it has no model.
 */
public class DeviceE$Unknown extends DeviceE {
	
	DeviceE$Unknown( DeviceAddress address, int portChannel ) {
		super( address, null, Device$SoftwareVersion.UNIDENTIFIED );
	}
	
    @Override
    public boolean canOpenMenu() { return false; }
    
    @Override
    protected com.briririx.savvy.connections.Shape2 getHoverRegion() {
		// unknownImage is static in DeviceE, so the image is loaded once and shared by every such
		// drive.
		if( unknownImage == null ) {
			try {
				unknownImage = new com.briririx.savvy.connections.ImageShape( 0, 0, 1.0,
					Toolbox.loadImage( "type02/e-unknown.jpg" )
				);
			} catch( Exception ex ) {
				unknownImage = super.getHoverRegion();
			}
		}
		return unknownImage;
    }

}
