/*
 * Device address held as a plain string. The describe method returns it unchanged, toString passes
 * it through toDisplayString, and it always reports itself as not encrypted.
 */
package com.briririx.savvy.model;

public class StringDeviceAddress2 extends DeviceAddress {
    
    private String address;

    public StringDeviceAddress2(String address) {
        super();
        this.address = address;
    }
  
	@Override
	public String toString() {
        return toDisplayString(address);
    }

    @Override
    public String describe() {
        return address;
    }
    
    @Override
    public boolean isEncrypted() {
        return false;
    }
    
} // class StringDeviceAddress2
