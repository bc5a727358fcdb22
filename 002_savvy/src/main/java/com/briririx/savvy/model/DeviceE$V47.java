/*
 * Constructs version 4.7 type02 drives, the default version. It wires in the shared table and the
 * firmware picked by version, then resets.
 */
package com.briririx.savvy.model;

public class DeviceE$V47 extends DeviceE {
	
	////
	// members
	////
	
	private static ConnectionRegistry dataTable;
	
	static {
		// Loaded a single time at class initialisation and shared by all instances.
		dataTable = com.briririx.savvy.ParameterTableLoader.load( "com/briririx/savvy/data/type02.txt",
			version47, parameterOrder );
	}
	
	////
	// methods
	////
	
	DeviceE$V47( DeviceAddress address, int portChannel, Device$Model model ) {
		super( address, model, version47 );

		// populate parameter manager:
		this.initParameters( dataTable );
		
		// assign software:
		this.attachFirmware( Firmware.createFirmwareByVersion( this, portChannel, model ) );
		
		this.resetAll();
	}

}
