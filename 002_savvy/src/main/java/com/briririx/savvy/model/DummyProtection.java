package com.briririx.savvy.model;

/**
 
 * <p>Protection level for a dummy parameter: it cannot be viewed,
 * edited, exported or listed.</p>
 
 */

public class DummyProtection extends Protection {
	
	/**
	 * Refuses every check regardless of the parameter or user.
	 */
	DummyProtection() {
		
		super("PROT_DUMMY");
		
	}
	
	public boolean canView(Parameter p) {
		
		return false;
		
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
