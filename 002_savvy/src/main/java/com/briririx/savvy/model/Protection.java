/*
 * Base for protection levels: subclasses decide view and edit rights per parameter, while export,
 * list visibility and list editing stay allowed unless overridden.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 
 * <p>Abstract base class for parameter protection levels.</p>
 
 */

public abstract class Protection {
	
	Protection(String key) {
		
		this.key = key;
		
	}
	
	public String toString() {
		
		// The key is looked up on every call, so the name shown follows the current strings.
		return Toolbox.getString(key);
		
	}
	
	public abstract boolean canView(Parameter p);
	
	public abstract boolean canEdit(Parameter p);
	
	public boolean canExport(Parameter p) {
		
		return true;
		
	}
	
	public boolean isVisibleInList() {
		
		return true;
		
	}
	
	public boolean isEditableInList() {
		
		return true;
		
	}
	
	private final String key;
	
}
