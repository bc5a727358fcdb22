/*
 * Produces version 4.2 type02 drives. The preloaded parameter table goes in first, then firmware
 * picked by version, then resetAll.
 */
package com.briririx.savvy.model;

public class DeviceE$V42 extends DeviceE {

	////
	// static members
	////
	
	private static ConnectionRegistry dataTable;
	
	static {
		// A single load at class initialisation serves every 4.2 drive created later.
		dataTable = com.briririx.savvy.ParameterTableLoader.load( "com/briririx/savvy/data/type02.txt",
			version42, parameterOrder );
	}
	
	////
	// methods
	////
	
	DeviceE$V42( DeviceAddress address, int portChannel, Device$Model model ) {
		super( address, model, version42 );
		
		// populate parameter manager:
		this.initParameters( dataTable );
		
		// assign software:
		this.attachFirmware( Firmware.createFirmwareByVersion( this, portChannel, model ) );
		
		this.resetAll();
	}
	
}
