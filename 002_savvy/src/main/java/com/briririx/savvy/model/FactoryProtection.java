package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;

/**
 
 * <p>Protection level identifying a type that's not user accessible;
 * one that can be grappled with only by the factory (the superuser).</p>
 
 */

public class FactoryProtection extends Protection {
	
	/**
	 * Both viewing and editing need the factory and superuser settings together; list editing is
	 * refused even for them.
	 */
	FactoryProtection() {
		
		super("PROT_FACTORY");

	}
	
	public boolean canView(Parameter p) {
		
		return (AppSettings.isFactory() && AppSettings.isSuperuser());
		
	}
	
	public boolean canEdit(Parameter p) {
		
		return (AppSettings.isFactory() && AppSettings.isSuperuser());
		
	}
	
	public boolean isEditableInList() {
		
		return false;
		
	}
	
}
