/*
 * Builds version 4.0 type02 drives. The table loaded at class initialisation is installed,
 * firmware picked by version is attached, and then resetAll runs.
 */
package com.briririx.savvy.model;

public class DeviceE$V40 extends DeviceE {
    
	////
	// static members
	////
	
	private static ConnectionRegistry dataTable;
	
	static {
		// This runs once per class, so all 4.0 instances share the result.
		dataTable = com.briririx.savvy.ParameterTableLoader.load( "com/briririx/savvy/data/type02.txt",
			version40, parameterOrder );
	}
	
	////
	// methods
	////
	
	DeviceE$V40( DeviceAddress address, int portChannel, Device$Model model ) {
		super( address, model, version40 );
		
		// populate parameter manager:
		this.initParameters( dataTable );
        
		// assign software:
		this.attachFirmware( Firmware.createFirmwareByVersion( this, portChannel, model ) );
		
		this.resetAll();
	}

}
