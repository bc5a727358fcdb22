package com.briririx.savvy.model;

/**
 
 * <p>Protection level for a dummy parameter: it cannot be viewed,
 * edited, exported or listed.</p>
 
 */

public class DummyProtection extends ProtectionLevel {
	
	/**
	 * Refuses every check regardless of the parameter or user.
	 */
	DummyProtection() {
		
		super("PROT_DUMMY");
		
	}
	
	public boolean canRead(Parameter p) {
		
		return false;
		
	}
	
	public boolean canWrite(Parameter p) {
		
		return false;
		
	}
	
	public boolean canExport(Parameter p) {
		
		return false;
		
	}
	
	public boolean isSavable() {
		
		return false;
		
	}
	
	public boolean isCopyable() {
		
		return false;
		
	}
	
}
