package com.briririx.savvy.model;

/** Address of a Device given as a connection string.
 */
public class StringDeviceAddress extends DeviceAddress {
    private String address;

    public StringDeviceAddress(String s) {
        this.address = s;
    }

    @Override
    public String toString() { return toDisplayString(address); }

    @Override
    public String describe() { return address; }

    /**
     * Always reports encrypted, whatever the string holds.
     */
    @Override
    public boolean isEncrypted() { return true; }

}

// end of StringDeviceAddress.java
