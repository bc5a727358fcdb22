package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;

/**
 
 * <p>Protection level for reserved parameters, which only factory
 * users can view and edit.</p>
 
 */

public class ReservedProtection extends Protection {
	
	/**
	 * Needs only the factory setting, unlike FactoryProtection which also needs superuser.
	 */
	ReservedProtection() {
		
		super("PROT_RESERVED");

	}
	
	public boolean canView(Parameter p) {
		
		return AppSettings.isFactory();
		
	}
	
	public boolean canEdit(Parameter p) {
		
		return AppSettings.isFactory();
		
	}
	
}
