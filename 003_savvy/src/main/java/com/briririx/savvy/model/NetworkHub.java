package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * A singleton that holds the local multicast address, one multicast channel per local IPv4 interface,
 * and the tables used to dispatch received packets to receivers and agents.
 */

public final class NetworkHub{

	/**
	 * Set once by the constructor. If setup throws, the exception is only shown in a dialog and
	 * any later fields stay null.
	 */
	public static InetAddress multicastAddress, anyAddress, netmask, loopbackAddress;
	public static InetSocketAddress multicastTarget;

	static NetworkHub instance = null;
	
	private static DatagramChannel primaryChannel = null;
	private static ArrayList channels = new ArrayList();
	
	static{
		// Created at class load, so the addresses and channels exist before any static method here
		// runs.
		instance = new NetworkHub();
	}
	
	private NetworkHub(){
		try{
			// create default addresses
			anyAddress = InetAddress.getByName("0.0.0.0");
			netmask = InetAddress.getByName("255.0.0.0");
			loopbackAddress = InetAddress.getByName("127.0.0.1");
            multicastAddress = InetAddress.getByName("224.0.0.189");
            multicastTarget = new InetSocketAddress(multicastAddress, 48556);
            // create primary socket for direct communication (one port for all interfaces)
            openPrimarySocket();
			// create sockets for multicasting on each interface
    		Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			while(interfaces.hasMoreElements()){
				NetworkInterface thisNI = (NetworkInterface)interfaces.nextElement();
				if (!thisNI.supportsMulticast()) continue;
				Enumeration addresses = thisNI.getInetAddresses();
				while(addresses.hasMoreElements()) {
					InetAddress thisAddress = (InetAddress)addresses.nextElement();
					if (!(thisAddress instanceof Inet4Address)) continue;
					if (!thisAddress.isLoopbackAddress()){
						// IP_MULTICAST_IF pins outgoing multicast to this interface, so multicast
						// sends one datagram per interface.
						DatagramChannel channel = DatagramChannel.open(StandardProtocolFamily.INET)
						       .setOption(StandardSocketOptions.IP_MULTICAST_IF, thisNI);
	                    channels.add(new NetworkChannel(this, channel, thisNI));
						// Only the first non-loopback IPv4 address counts, so an interface never
						// gets two channels.
						break;
					}
				}
			}
		}catch(Exception e){
			Toolbox.showErrorDialog(e);
		}
	}
	
    final void openPrimarySocket() throws IOException{
        primaryChannel = DatagramChannel.open(StandardProtocolFamily.INET);
        // This channel is not added to channels, so multicast never sends through it.
        new NetworkChannel(this, primaryChannel);
    }
	    
	/**
	 * A BindException on one channel ends the loop, and later interfaces skip this message.
	 */
	public static void multicast(byte [] message) throws java.io.IOException {
		try{
    		Iterator it = channels.iterator();
    		while(it.hasNext()){
    			NetworkChannel ch = (NetworkChannel)it.next();
    			// A fresh wrap per send, because send consumes the buffer's position.
    			ch.channel.send(ByteBuffer.wrap(message), multicastTarget);
    		}
		}catch(java.net.BindException bex){
			// ignored
		}
	}

	public static void send(byte [] message, DeviceAddress address) throws java.io.IOException{
		route(message,address);
	}
	
	/**
	 * Register the receiver under a generated identifier, write that identifier into the first three bytes of
	 * the message and send it. (id = int between 0 and 2^16)
	 */
	
	public static synchronized int sendWithReceiver(byte [] message, DeviceAddress address, Receiver receiver) throws java.io.IOException{
		int id = registerReceiver(receiver);
		// prepare must return at least three bytes; the first three are overwritten with the id.
		byte[] idAndMessage = address.prepare(message);
		// The id is written big-endian into bytes 0 to 2. For example, id 258 gives 00 01 02.
		// Receiver ids stay below 65536, so byte 0 is always 0.
		idAndMessage[0] = (byte)(id >>> 16);
		idAndMessage[1] = (byte)(id >>> 8);
		idAndMessage[2] = (byte)id;
		route(idAndMessage,address);
		return id;
	}

	private static void route(byte[] message, DeviceAddress address) throws java.io.IOException{
		if (address.isUsb()){ // route to USB device
			USBPort.sendToDevice(message, address);
		}else if (address.isBle()){
			((BlePort)address).send(message, address);
		}else{
			sendTo(message, address.getInetAddress(), address.getPort());
		}
	}

	private static void sendTo(byte[] message, InetAddress ia, int port) throws java.io.IOException{
		// The multicast address goes out on every interface channel instead of the primary socket.
		if (ia.equals(multicastAddress)){
			assert port == 48556;
			multicast(message);
			return;
		}
		try{
			primaryChannel.send(ByteBuffer.wrap(message), new InetSocketAddress(ia, port));
		}catch(BindException b){ // reopen the primary socket and retry
			System.out.println("re-opening primary socket due to unexpected java.net.BindException");
			instance.openPrimarySocket();
			primaryChannel.send(ByteBuffer.wrap(message), new InetSocketAddress(ia, port));
		}
	}
	
	// Receiver dispatching ----------------------------
	
	private static int receiverCounter = 0;
	/**
	 * 2 << 15 = 65536 slots, one per 16-bit receiver id.
	 */
	private static Receiver[] receivers = new Receiver[2 << 15];
	
	/**
	 * Set the passed receiver in a table so it can be retrieved with a defined integer
	 * @return The new identifier 
	 */
	
	static int registerReceiver(Receiver receiver){
		synchronized(receivers){
	        // register the recevier using an identifier that is the index of receivers
	        receiverCounter++;
	        // The counter runs 1 to 65535, then wraps to 0. A receiver not taken within 65536
	        // registrations is overwritten.
	        if (receiverCounter == 2 << 15) receiverCounter = 0;
	        receivers[receiverCounter] = receiver;
	        return receiverCounter;
		}
	}
	
    /**
     * Unregister (dispose of) the receiver at the speified index in the 
     * receivers array. 
     */
	
	static void unregisterReceiver(int index){
		synchronized(receivers){
			receivers[index] = null;
		}
	}
	
	/**
	 * Remove the receiver from the table and return it.
	 */
	
	static Receiver takeReceiver(int id){
        Receiver receiver = null;
        synchronized(receivers){
	        // Ids of 65536 and above belong to agents and yield null here.
	        if (id < 2 << 15){
	        	receiver = receivers[id];
	        	// One-shot: a second reply with the same id finds null and is logged as "null
	        	// receiver".
	        	receivers[id] = null;
	        }
        }
		return receiver;
	}
	
	// Multicast receiving ------------------------------
	
	private void onPacket(ByteBuffer src, InetSocketAddress sender, NetworkChannel interfaceInfo){
		try{
			// Switches the buffer from the receive write to reading. This assumes position marks
			// the end of the received data.
			src.flip();
			// At least three id bytes plus one type byte are needed.
			if (src.limit() < 4){
				logUnhandled("short packet", src, sender);
				src.clear();
				return;
			}
			// Big-endian 24-bit id. For example, 01 00 05 gives 65541, which is agent slot 5.
			int receiverId = ((src.get() & 0xFF) << 16) | ((src.get() & 0xFF) << 8) | (src.get() & 0xFF); 
	        // Below 65536 goes to a receiver, 65536 to 66559 to an agent, and anything higher
	        // throws.
	        if (receiverId < 2 << 15){
	        	Receiver receiver = takeReceiver(receiverId);
	        	if (receiver != null){
	        		int type = src.get() & 0xFF;
	        		// skip header blocks until a type byte of 128 or more is read
	        		while(type < 128){
	        			int length = headerLength(type);
	        			for(int i = 0; i < length; i++){
	        				if (!src.hasRemaining()){
	        					logUnhandled("truncated header", src, sender);
	        					src.clear();
	        					return;
	        				}
	        				type = src.get() & 0xFF;
	        			}
	        		}
	        		// The rebuilt packet is the 3 id bytes, the final type byte, then the rest.
	        		// Header blocks are dropped.
	        		byte[] packet = new byte[src.remaining()+4];
	        		packet[3] = (byte)type;
	        		src.get(packet, 4, src.remaining());
	        		// Rewinds so the original id bytes can be copied into packet[0..2].
	        		src.rewind();
	        		src.get(packet, 0, 3);
	        		receiver.receive(receiverId, packet);
	        	}else{
	        		logUnhandled("null receiver", src, sender);
	        	}
	        }else{
        		// Agents get the whole datagram, id bytes included.
        		byte [] packet = new byte[src.limit()];
	            src.rewind();
	            src.get(packet);
	        	if (receiverId < (2 << 15) + (1 << 10)){
	        		Agent serviceProvider = getAgent(receiverId);
	        		if (serviceProvider != null){
	        			serviceProvider.receive(new InetAddressDeviceAddress(sender.getAddress()), sender.getPort(), packet);
	        		}else{
	        			logUnhandled("null agent", src, sender);
	        		}
	        	}else{
	        		throw new Exception("bad agent id for " + Device.describePacket(packet));
	        	}
	        }
		    // Readies the buffer for the next receive. Thrown paths skip this.
		    src.clear();
		}catch(Throwable t){
			// Rethrows the original throwable unwrapped, so callers see its real type.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Types 3, 4 and 5 have 8-byte blocks; every other type below 128 has 4.
	 */
	private static int headerLength(int type){
		switch(type){
		case 3:
		case 4:
		case 5:
			return 8;
		default:
			return 4;
		}
	}
	      
	// logs a timestamped hex dump of a packet nobody handled
	private static void logUnhandled(String error, ByteBuffer packet, InetSocketAddress sender){
		// Packets from port 48556 are never logged.
		if (sender.getPort() == 48556) return; // skip packets from the multicast port
	    StringBuffer report = new StringBuffer();
	    report.append(Toolbox.timestamp());
	    report.append(" ");
	    report.append(error);
	    report.append(" for packet ");
	    // The dump starts from byte 0 whatever was already read, and stops at the limit set by
	    // flip.
	    packet.rewind();
	    while(packet.hasRemaining()){
	        String thisByte = Integer.toHexString(packet.get() & 255);
	        if (thisByte.length() == 1) report.append("0");
	        report.append(thisByte);
	        report.append(" ");
	    }
	    report.append(" from ");
		report.append(sender.getAddress());
		report.append(":");
		report.append(sender.getPort());
		Toolbox.logDebug(report.toString());
	}
	
	// Agent dispatching ----------------------------
	
	private static int MAX_AGENTS_PER_APP = 1 << 10, AGENT_OFFSET = 2 << 15;
	private static Agent[] agents = new Agent[MAX_AGENTS_PER_APP];
	
	static int registerAgent(Agent agent){
		int i = 0; // look for agent in current array
		// An agent already in the table keeps its existing id.
		for(; i < MAX_AGENTS_PER_APP && agents[i] != agent; i++){/* do nothing */}
		if (i == MAX_AGENTS_PER_APP){
			synchronized(agents){
				// obtain an index that is the integer id of this agent
			    for (i = 0; i < MAX_AGENTS_PER_APP && agents[i] != null; i++) /* do nothing */;
			    // register this agent
			    if (i == MAX_AGENTS_PER_APP){
			    	System.out.println("FAILED to add agent : " + agent);
			    	for(i = 0; i < MAX_AGENTS_PER_APP; i++) System.out.println(i + " : " + agents[i]);
			    }
			    else agents[i] = agent;
			}
		}
	    return i + AGENT_OFFSET;
	}
	
	public static void unregisterAgent(Agent agent){
	    synchronized(agents){
	    	for(int i = 0; i < MAX_AGENTS_PER_APP; i++){
	    		if (agents[i] == agent){
	    			agents[i] = null;
	    			// Clears only the first slot holding this agent.
	    			return;
	    		}
	    	}
	    }
	}

	static Agent getAgent(int id){
	    // Ids outside 65536 to 66559 throw ArrayIndexOutOfBoundsException.
	    return agents[id - AGENT_OFFSET];
	}
	
	public static void sendToAgent(byte [] message, DeviceAddress address, Agent serviceProvider) throws java.io.IOException{
		// generate an identifier for the agent then write it into the message and route it
		int id = registerAgent(serviceProvider);
	    // Same 3-byte header as sendWithReceiver. The caller's array is modified in place and
	    // needs at least 3 bytes.
	    message[0] = (byte)(id >>> 16);
	    message[1] = (byte)(id >>> 8);
	    message[2] = (byte)id;
	    route(message, address);
	}
	
	public static void sendFromAgent(byte [] message, Agent serviceProvider) throws java.io.IOException{
	    int id = registerAgent(serviceProvider);
	    message[0] = (byte)(id >>> 16);
	    message[1] = (byte)(id >>> 8);
	    message[2] = (byte)id;
	    // Goes out on every interface, and replies carrying the id reach this agent through
	    // onPacket.
	    multicast(message);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T{
		// The cast is unchecked and erased, so the throwable is thrown as is without a throws
		// clause. The return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}

}
