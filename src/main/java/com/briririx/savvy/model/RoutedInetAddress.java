package com.briririx.savvy.model;

import java.net.InetAddress;

/**
 * A device reached through a router: packets go to the egress address and port, which passes
 * them on to the device. Written as "(egress:port)device".
 */
public class RoutedInetAddress extends DeviceAddress {

    private final InetAddress dest;
    private final InetAddress egress;
    private final int port;

    public RoutedInetAddress(InetAddress dest, InetAddress egress, int port) {
        this.dest = dest;
        this.egress = egress;
        this.port = port;
    }

    @Override
    public InetAddress getInetAddress() {
        return egress;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "(" + egress.getHostAddress() + ":" + port + ")" + dest.getHostAddress();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof RoutedInetAddress) && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
