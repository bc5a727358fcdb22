package com.briririx.savvy.model;

/**
 * Handles the packets that arrive with an agent tag (0x10000 and above): replies to broadcasts
 * and unsolicited messages, each with the address it came from.
 */
public interface PacketAgent {

    void onResponse(DeviceAddress address, int n, byte[] packet);
}
