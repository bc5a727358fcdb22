package com.briririx.savvy.model;

/**
 
 * <p>Protection level for imported parameters: they cannot be viewed
 * or edited, but remain exportable.</p>
 
 */

public class ImportProtection extends Protection {
	
	/**
	 * Keeps the default canExport of true, so these can be exported though nobody can view them.
	 */
	ImportProtection() {
		
		super("PROT_IMPORT");

	}
	
	public boolean canView(Parameter p) {
		
		return false;
		
	}
	
	public boolean canEdit(Parameter p) {
		
		return false;
		
	}
	
	public boolean isEditableInList() {
		
		return false;
		
	}
	
}
