/*
 * Label whose display text is looked up from its stored key each time it is printed.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class ConnectionLabel {

	ConnectionLabel(String k) {
		
		key = k;
		
	}
	
	public String toString() {
		
		return Toolbox.getString(key);
		
	}
	
	private final String key;
	
}
