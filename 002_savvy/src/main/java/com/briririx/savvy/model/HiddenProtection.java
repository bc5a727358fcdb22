package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;

/**
 
 * <p>Protection level for hidden parameters: viewable only by the
 * factory superuser, and never editable, exported or listed.</p>
 
 */

public class HiddenProtection extends Protection {
	
	/**
	 * Even the factory superuser who can view these can never edit them.
	 */
	HiddenProtection() {
		
		super("PROT_HIDDEN");

	}
	
	public boolean canView(Parameter p) {
		
		return (AppSettings.isFactory() && AppSettings.isSuperuser());
		
	}
	
	public boolean canEdit(Parameter p) {
		
		return false;
		
	}
	
	public boolean canExport(Parameter p) {
		
		return false;
		
	}
	
	public boolean isVisibleInList() {
		
		return false;
		
	}
	
	public boolean isEditableInList() {
		
		return false;
		
	}
	
}
