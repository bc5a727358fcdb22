package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;

/**
 
 * <p>Represents the parameter protection level named
 * "Operate"--i.e., an operator can see this parameter and an engineer
 * can modify it.</p>
 
 */

public class OperateProtection extends Protection {
	
	/**
	 * An operator who is not also an engineer can see these parameters but not change them.
	 */
	OperateProtection() {
		
		super("PROT_OPERATE");

	}
	
	public boolean canView(Parameter p) {
		
		return AppSettings.isOperator();
		
	}
	
	public boolean canEdit(Parameter p) {
		
		return AppSettings.isEngineer();
		
	}
	
}
