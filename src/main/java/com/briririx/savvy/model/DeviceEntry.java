package com.briririx.savvy.model;

/**
 * A named reference to a device entry.
 */
 
public interface DeviceEntry extends Named, DeviceRef {
		
	/** 
	 * @return the entry's number, or <code>null</code> if none.
	 */
	public Integer getNumber();

}
