/*
 * Protection level that grants view and edit rights exactly when the settings report an engineer;
 * the parameter is ignored.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;

public class EngineerProtection extends Protection {
	
	EngineerProtection() {
		
		super("PROT_ENGINEER");

	}
	
	public boolean canView(Parameter p) {
		
		return AppSettings.isEngineer();
		
	}
	
	public boolean canEdit(Parameter p) {
		
		return AppSettings.isEngineer();
		
	}
	
}
