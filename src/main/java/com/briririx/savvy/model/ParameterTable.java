package com.briririx.savvy.model;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

/*

NOTE: Plain descriptors are keyed by their code, while variant
descriptors are keyed by the code with the variant index shifted
into the bits above 16.

*/

/**
 
 * <p>Collects a set of <code>ParameterInfo</code>s for reference
 * in various places in the system.</p>
 
 */

public class ParameterTable {
	
	public static final ParameterTable instance = new ParameterTable();
	
	/**
	 
	 * <p>Registers a connection descriptor under its numeric
	 * connection code.</p>
	 
	 * @param e a parameter descriptor instance.
	 
	 */
	
	public void add(ParameterInfo e) {
		
		if (e != null) {
			
			// A later template with the same code replaces the earlier one.
			connections.put(new Integer(e.index), e);
			
		}
		
	}
	
	public void addWithChannel(ParameterInfo e) {
		
		if (e != null) {
			
			// Variant keys put the variant in bits 16 and up; code 5 with variant 2 is stored
			// under 5 | 0x20000 = 131077. The code must fit in 16 bits or it would overlap the
			// variant bits.
			connections.put(new Integer(e.index | (e.modbusAddress << 16)), e);
			
		}
		
	}
	
	public ParameterInfo get(int code) {
		
		// Variants are found only by passing the combined key.
		return (ParameterInfo) connections.get(new Integer(code));
		
	}
	
	public void setComparator(Comparator c) {
		
		sorter = c;
		
	}
	
	public Comparator getComparator() {
		
		return sorter;
		
	}
	
	public int size() {
		
		return connections.size();
		
	}
	
	public Collection values() {
		
		return connections.values();
		
	}
	
	public Collection getInfos() {
		
		return connections.values();
		
	}
	
	public HashMap toHashMap() {
		
		return new HashMap(connections);
		
	}
	
	private Comparator sorter = Parameter.COMPARATOR;
	
	private HashMap connections = new HashMap();
	
}
