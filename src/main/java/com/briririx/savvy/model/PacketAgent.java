/*
 * Callback for packets tagged with an agent ID; EthernetDaemon passes the sender's address, its
 * port and the raw packet.
 */
package com.briririx.savvy.model;

public interface PacketAgent
{

	public void receive(DeviceAddress address, int incomingPort, byte[] data);

}
