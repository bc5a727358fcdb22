/*
 * Represents a CAN master at an address with the unused model that refuses interaction and shows a
 * fixed unknown-device image, falling back to the inherited badge when that image fails to load.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Shape2;

public class DeviceCanMaster$Unknown extends DeviceCanMaster
{
	private Shape2 image;

	public DeviceCanMaster$Unknown( DeviceAddress address )
	{
		super( address, unusedModel );
	}

	@Override
	public boolean canInteract()
	{ return false; }

	@Override
	protected Shape2 getDefaultBadge()
	{
		if ( image == null )
			try {
				this.image = new com.briririx.savvy.connections.GraphicImage(
					0, 0, 1, Toolbox.getImage( "type15/dw2X9-unknown.jpg" ) );
			} catch ( Exception e ) {
				this.image = super.getDefaultBadge();
			}
		return image;
	}
}
