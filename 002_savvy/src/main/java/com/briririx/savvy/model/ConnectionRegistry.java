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
 
 * <p>Collects a set of <code>ConnectionTemplate</code>s for reference
 * in various places in the system.</p>
 
 */

public class ConnectionRegistry {
	
	public static final ConnectionRegistry INSTANCE = new ConnectionRegistry();
	
	/**
	 
	 * <p>Registers a connection descriptor under its numeric
	 * connection code.</p>
	 
	 * @param e a parameter descriptor instance.
	 
	 */
	
	public void register(ConnectionTemplate e) {
		
		if (e != null) {
			
			// A later template with the same code replaces the earlier one.
			connections.put(new Integer(e.code), e);
			
		}
		
	}
	
	public void registerVariant(ConnectionTemplate e) {
		
		if (e != null) {
			
			// Variant keys put the variant in bits 16 and up; code 5 with variant 2 is stored
			// under 5 | 0x20000 = 131077. The code must fit in 16 bits or it would overlap the
			// variant bits.
			connections.put(new Integer(e.code | (e.variant << 16)), e);
			
		}
		
	}
	
	public ConnectionTemplate findByCode(int code) {
		
		// Variants are found only by passing the combined key.
		return (ConnectionTemplate) connections.get(new Integer(code));
		
	}
	
	public void setSorter(Comparator c) {
		
		sorter = c;
		
	}
	
	public Comparator getSorter() {
		
		return sorter;
		
	}
	
	public int size() {
		
		return connections.size();
		
	}
	
	public Collection values() {
		
		return connections.values();
		
	}
	
	public HashMap copy() {
		
		return new HashMap(connections);
		
	}
	
	private Comparator sorter = Parameter.COMPARATOR;
	
	private HashMap connections = new HashMap();
	
}
