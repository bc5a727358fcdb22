/*
 * Creates type02 drives reporting version 4.3. It sets up the shared table, attaches firmware by
 * version and then resets the device.
 */
package com.briririx.savvy.model;

public class DeviceE$V43 extends DeviceE {

	////
	// static members
	////
	
	private static ConnectionRegistry dataTable;
	
	static {
		// Filled once during class initialisation and reused by each constructor call.
		dataTable = com.briririx.savvy.ParameterTableLoader.load( "com/briririx/savvy/data/type02.txt",
			version43, parameterOrder );
	}
	
	////
	// methods
	////
	
	DeviceE$V43( DeviceAddress address, int portChannel, Device$Model model ) {
		super( address, model, version43 );

		// populate parameter manager:
		this.initParameters( dataTable );
		
		// assign software:
		this.attachFirmware( Firmware.createFirmwareByVersion( this, portChannel, model ) );
		
		this.resetAll();
	}

}
