package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;

/**
 
 * <p>Protection level for parameters that operators can view and
 * engineers can edit, but that are never exported or listed.</p>
 
 */

public class NoExportProtection extends Protection {
	
	/**
	 * Same view and edit rules as OperateProtection, but excluded from export and from lists.
	 */
	NoExportProtection() {
		
		super("PROT_NO_EXPORT");

	}
	
	public boolean canView(Parameter p) {
		
		return AppSettings.isOperator();
		
	}
	
	public boolean canEdit(Parameter p) {
		
		return AppSettings.isEngineer();
		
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
