/*
 * Callback for a single reply; EthernetDaemon passes the tag and the packet with its option blocks
 * removed.
 */
package com.briririx.savvy.model;

public interface PacketReceiver
{

    public void receive(int packetTag, byte[] packet);

}
