package com.briririx.savvy.model;

import java.net.InetAddress;

/**
 * Address of a device reached through the USB port; its packets go out through USBPort.
 * Written as "USB:" followed by the device's IP address.
 */
public class UsbDeviceAddress extends DeviceAddress {

    private final InetAddress address;

    public UsbDeviceAddress(InetAddress address) {
        this.address = address;
    }

    @Override
    public InetAddress getInetAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "USB:" + address.getHostAddress();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof UsbDeviceAddress) && address.equals(((UsbDeviceAddress) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
