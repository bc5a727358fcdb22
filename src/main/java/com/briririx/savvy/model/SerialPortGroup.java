package com.briririx.savvy.model;

/**
 * The use a serial port is opened for. Users of one group share a port; a port held by one group
 * is not offered to, and cannot be opened by, another.
 */
public class SerialPortGroup {

    private final String name;

    SerialPortGroup(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
