/*
 * Gives a name through getName2; it is shared by graphics and device entries.
 */
package com.briririx.savvy.model;

public interface Named {
	public String getName2 ();
}
