/*
 * Builds an offline CANopen master for the given model. It loads its own sorted parameter table
 * from type15.txt, binds firmware created for the firmware version and model, then resets. Its
 * badge is the phantom image from the hardware's resource folder, cached after the first request.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ParameterFileLoader;
import com.briririx.savvy.connections.Shape2;

public class DeviceCanMaster$Phantom extends DeviceCanMaster
{
	private Shape2 image = null;
	
	public DeviceCanMaster$Phantom( DeviceAddress address, Device$Model model, int firmwareVersion )
	{
		super( address, model );
		initParameterTable( ParameterFileLoader.loadParameterFileSorted(
			"com/briririx/savvy/data/type15.txt", unusedSoftwareVersion, parameterComparator ) );
		bindFirmware( Firmware.create( this, firmwareVersion, model ) );
		resetDevice();
	}
	
	@Override
	protected Shape2 getDefaultBadge()
	{
		if ( image == null ) {
			try {
				image = new com.briririx.savvy.connections.GraphicImage(
					0, 0, 1, Toolbox.getImage( getResourceFolder() + "phantom.jpg" ) );
			} catch ( Exception e ) {
				// Any load failure falls back to the inherited badge, which is then cached in
				// place of the image.
				image = super.getDefaultBadge();
			}
		}
		return image;
	}
}
