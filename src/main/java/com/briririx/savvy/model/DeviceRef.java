/*
 * Gives a device, a name and an index, and writes XML.
 */
package com.briririx.savvy.model;

public interface DeviceRef extends XmlWritable {
	
	public Device getDevice();
	
    public String getName();

	/** @return the index */
	public int getIndex();
}
