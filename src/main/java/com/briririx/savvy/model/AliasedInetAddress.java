package com.briririx.savvy.model;

import java.net.InetAddress;

/**
 * A device known under a local alias: packets go to the device's address on the given port,
 * and the device is listed under the alias address. Written as "[alias:port]device".
 */
public class AliasedInetAddress extends DeviceAddress {

    private final InetAddress dest;
    private final InetAddress alias;
    private final int port;

    public AliasedInetAddress(InetAddress dest, InetAddress alias, int port) {
        this.dest = dest;
        this.alias = alias;
        this.port = port;
    }

    @Override
    public InetAddress getInetAddress() {
        return dest;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "[" + alias.getHostAddress() + ":" + port + "]" + dest.getHostAddress();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof AliasedInetAddress) && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
