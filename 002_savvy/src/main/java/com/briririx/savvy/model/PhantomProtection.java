package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;

/**
 
 * <p>Protection level for parameters that engineers can view and
 * edit only on phantom devices.</p>
 
 */

public class PhantomProtection extends Protection {
	
	/**
	 * Depends on the parameter's device, so the same parameter may be editable on a phantom device
	 * and not on a real one.
	 */
	PhantomProtection() {
		
		super("PROT_PHANTOM");

	}
	
	public boolean canView(Parameter p) {
		
		return (AppSettings.isEngineer() && p.device.isPhantom());
		
	}
	
	public boolean canEdit(Parameter p) {
		
		return (AppSettings.isEngineer() && p.device.isPhantom());
		
	}
	
}
