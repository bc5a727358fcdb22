/*
 * Runs one daemon thread that owns a single multicast socket, sends device packets, and routes
 * each received datagram by the three-byte tag at its start. The static block creates the
 * singleton, which opens the socket and starts the receive loop. A request registers a
 * PacketReceiver under a tag below 0x10000; run takes that receiver once, so each registration
 * gets at most one reply. Agents hold one of eight slots, tagged 0x10000 plus the slot number, and
 * keep getting packets until they are removed. Outgoing packets go to USBPort for USB addresses
 * and as UDP datagrams otherwise.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;

public final class EthernetDaemon extends Thread {

	public static InetAddress multicastAddress;
    public static InetAddress anyAddress;
	public static InetAddress loopbackAddress;

    private static EthernetDaemon instance = null;

	private static MulticastSocket socket = null;
	private static int localPort = -1;

	static {
		// Class loading therefore opens the socket and starts the thread. If setup throws, the
		// exception is reported and the static fields set after the failing step stay unset.
		instance = new EthernetDaemon();
	}

	private EthernetDaemon() {

		try {

            anyAddress = InetAddress.getByName("0.0.0.0");
			loopbackAddress = InetAddress.getByName("127.0.0.1");
			// The system property points discovery at another address (tests and tries: this machine).
			multicastAddress = InetAddress.getByName(System.getProperty("savvy.multicast-address", "224.0.0.189"));
			// A preference from 1 to 65535 fixes the local port; anything else, including the -1
			// default, lets the system pick a free port.
			int port = Toolbox.prefs.getInt("daemon-local-port", -1);
            if (port > 0 && port < 65536)
                socket = new MulticastSocket(port);
            else
                socket = new MulticastSocket();
			setName("Ethernet Daemon");
			setPriority(Thread.NORM_PRIORITY);
			setDaemon(true);
			// The thread starts only after socket is assigned, because run reads the static socket
			// straight away.
			start();
			localPort = socket.getLocalPort();

            if (Capabilities.isDebugEnabled())
                Toolbox.logDebug("Ethernet Daemon using port: " + localPort);

		} catch (Exception x) {Toolbox.reportException(x);}

	}

    @Override
    protected void finalize() {
        if (Capabilities.isDebugEnabled())
            Toolbox.logDebug("Closing port: " + localPort);
        // Closes the shared socket, which stops all further sends and receives for every caller.
        socket.close();
    }

	// Send a packet to the default device port:
	public static void send(byte[] packet, InetAddress multicastOrUnicastAddress) throws IOException {
		// Uses the fixed device port 48556; the discovery multicast address goes through the
		// per-interface loop in sendDatagram.
		sendDatagram(packet, multicastOrUnicastAddress, 48556);
	}

	/**
	 * Synchronized on the class, so tag registration, encoding and sending happen for one request
	 * at a time. With tag 258 the first three bytes become 0x00, 0x01, 0x02, overwriting whatever
	 * encode put there, so encode must return at least three bytes.
	 */
	public static synchronized int sendPacket(byte[] packet, DeviceAddress address, PacketReceiver receiver) throws IOException {
		int packetId = registerReceiver(receiver); // register request to receive response packet
		byte[] translated = address.encode(packet);
		translated[0] = (byte) (packetId >>> 16); // write the packet tag into the first three bytes
		translated[1] = (byte) (packetId >>> 8);
		translated[2] = (byte) packetId;
		sendRouted(translated, address);
		return packetId;
	}

	private static void sendRouted(byte[] packet, DeviceAddress address) throws IOException {
		// USB addresses bypass the socket completely; every other address uses its own host and
		// port.
		if (address instanceof UsbDeviceAddress)
			USBPort.sendToAddress(packet, address);
		else
            sendDatagram(packet, address.getInetAddress(), address.getPort());
	}

	// Multicast packets go out on every interface that has a non-loopback IPv4 address (a discovery address set to this machine goes once):
    private static void sendDatagram(byte[] data, InetAddress address, int port) throws IOException
    {
        // Another multicast group, or a discovery address set to a non-multicast host, takes the
        // single send in the else branch. That send uses whatever interface setNetworkInterface
        // last chose.
        if (address.equals(EthernetDaemon.multicastAddress) && address.isMulticastAddress())
        {
            for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
            {
                NetworkInterface netif = (NetworkInterface)e.nextElement();
                if (hasIpv4Address(netif))
                {
                    // Setting the interface before each send makes the same datagram leave through
                    // each qualifying interface in turn.
                    socket.setNetworkInterface(netif);
                    socket.send(new DatagramPacket(data, data.length, address, port));
                }
            }
        }
        else
            socket.send(new DatagramPacket(data, data.length, address, port));
    }

    private static boolean hasIpv4Address(NetworkInterface netif)
    {
        for (Enumeration addrs = netif.getInetAddresses(); addrs.hasMoreElements(); )
        {
            InetAddress addr = (InetAddress)addrs.nextElement();
            // Interfaces with only loopback or only IPv6 addresses are skipped.
            if ((addr instanceof Inet4Address) && !addr.isLoopbackAddress())
                return true;
        }
        return false;
    }

    private static int packetSeq = 0;

    /**
     * Indexed by tag 0 to 65535; a slot keeps its receiver until takeReceiver or releaseReceiver
     * clears it.
     */
    private static PacketReceiver[] receivers = new PacketReceiver[65536];

    // Register a response handler:
	static int registerReceiver(PacketReceiver receiver) {
		synchronized (receivers) {
			// The first tag issued is 1, and 65535 wraps to 0, so after 65536 registrations a slot
			// still waiting for a reply is overwritten.
			packetSeq++;
			if (packetSeq == 65536)
				packetSeq = 0;
			receivers[packetSeq] = receiver;
			return packetSeq;
		}
	}

    /**
     * After this, a late reply with this tag finds no receiver and is logged by run.
     */
    static void releaseReceiver(int packetTag) {
        synchronized (receivers) {
            receivers[packetTag] = null;
        }
    }

    static PacketReceiver takeReceiver(int packetTag) {
		synchronized (receivers) {
			PacketReceiver receiver = null;
			// Tags of 0x10000 and above belong to agents and get null here.
			if (packetTag < 65536) {
				receiver = receivers[packetTag];
				receivers[packetTag] = null;
			}
			return receiver;
		}
	}

    @Override
    public void run() {
        // One 1500-byte buffer is reused; receive shrinks the length to each datagram's size, so
        // it is reset before every call, and longer datagrams are cut to 1500 bytes.
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        while (true) {
			try {
                packet.setLength(1500);
				socket.receive(packet);
                int header = readPacketTag(packet.getData());
                if (header < 65536) { // a response to a packet that we've sent, let the registered receiver handle it:
                    PacketReceiver receiver = takeReceiver(header);
                    // A reply for a tag with no receiver is turned into an exception that the
                    // catch logs, so the loop keeps running.
                    if (receiver != null) {
                        // The data is copied out of the shared buffer, which the next receive
                        // overwrites, and the option blocks are removed before the receiver sees
                        // it.
                        byte[] response = new byte[packet.getLength()];
                        System.arraycopy(packet.getData(), 0, response, 0, response.length);
                        response = stripHeader(response);
                        receiver.receive(header, response);
                    }
                    else
                        throw new Exception("null receiver for packet " + Device.hexDump(packet.getData(), packet.getLength()) +
                                " from " + packet.getAddress().getHostAddress());
                }
                else { // an agent tag, send it to the associated agent:
                    // getAgent subtracts 0x10000, so a tag of 0x10008 or more points past the
                    // eight slots and throws; the catch logs it.
                    PacketAgent agent = getAgent(header);
                    if (agent != null) {
                        byte[] packetData = new byte[packet.getLength()];
                        System.arraycopy(packet.getData(), 0, packetData, 0, packetData.length);
                        // Agents get the sender's address and port along with the full packet, tag
                        // and option blocks included.
                        agent.receive(new IpDeviceAddress(packet.getAddress()), packet.getPort(), packetData);
                    }
                    else
                        throw new Exception("null agent for packet " + Device.hexDump(packet.getData(), packet.getLength()) +
                                " from " + packet.getAddress().getHostAddress());
                }
            } catch (Exception x) {Toolbox.logException(x);}
        }

    }

	public static int readPacketTag(byte[] packet) {
		// Bytes 0x01, 0x00, 0x03 give 65539, which is the tag for agent slot 3.
		return ((packet[0] & 0xff) << 16)
			+ ((packet[1] & 0xff) << 8)
			+ (packet[2] & 0xff);
	}

	// Removes option blocks (byte 3 below 0x80) that follow the packet tag:
	public static byte[] stripHeader(byte[] packet) {
		int length = packet.length;
		// With packet[3] = 5 in a 20-byte packet, bytes 3 to 10 are removed by shifting the rest
		// left, leaving 12 bytes. The loop repeats while the new byte 3 is still below 0x80.
		while (length > 3 && (packet[3] & 0xff) < 0x80) {
			int optionLength = 4;
			switch (packet[3]) {
				case 3:
                case 4:
				case 5:
					optionLength = 8; break;
			}
			// The option must fit inside the packet before the shift; otherwise arraycopy would
			// read past the end.
			if (length < optionLength + 3)
				throw new IllegalArgumentException("Truncated packet option block");
			// This shifts in place, so the caller's array is changed even when a shorter copy is
			// returned.
			System.arraycopy(packet, optionLength + 3, packet, 3, length - (optionLength + 3));
			length -= optionLength;
		}
		// When no option was found, the same array comes back and no copy is made.
		return length == packet.length ? packet : Arrays.copyOf(packet, length);
	}

	private static final int MAX_AGENTS = 8;
	private static PacketAgent[] agents = new PacketAgent[MAX_AGENTS];
	private static int agentCount = 0;

	/**
	 * Reuses the slot that already holds this agent, or else takes the first empty one; slot 2
	 * gives ID 0x10002. If other agents hold all eight slots, the store at index 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static int registerAgent(PacketAgent agent) {
		int slot = 0;
		while (slot < MAX_AGENTS) {
			if (agents[slot] == agent)
				break;
			slot++;
		}
		if (slot == MAX_AGENTS) {
			slot = 0;
			while (slot < MAX_AGENTS) {
				if (agents[slot] == null) {
					break;
				}
				slot++;
			}
			agents[slot] = agent;
		}
		return 0x10000 + slot;
	}

	/** Stops delivering packets to the agent. */
	public static void removeAgent(PacketAgent agent) {
		// Clears every slot that holds the agent, so later packets with its tag reach run with no
		// agent and are logged.
		for (int slot = 0; slot < MAX_AGENTS; slot++)
			if (agents[slot] == agent)
				agents[slot] = null;
	}

	static PacketAgent getAgent(int packetTag) {
		return agents[packetTag - 0x10000];
	}

	/**
	 * The caller's array is changed in place, and no encode step is applied here, unlike in
	 * sendPacket.
	 */
	public static void sendToAgent(byte[] packet, DeviceAddress address, PacketAgent agent) throws IOException {
		int agentId = registerAgent(agent); // register request to receive response packet(s)
		packet[0] = (byte) (agentId >>> 16); // overwrite the packet tag with the agent ID
		packet[1] = (byte) (agentId >>> 8);
		packet[2] = (byte) agentId;
        sendRouted(packet, address);
	}

    public static void broadcastToAgent(byte[] packet, PacketAgent agent) throws IOException {
		int agentId = registerAgent(agent); // register request to receive response packet(s)
		packet[0] = (byte) (agentId >>> 16); // overwrite the packet tag with the agent ID
		packet[1] = (byte) (agentId >>> 8);
		packet[2] = (byte) agentId;
        // Goes to the discovery address on the default device port, so it leaves through each
        // interface that has an IPv4 address.
        sendDatagram(packet, multicastAddress, 48556);
	}

}
