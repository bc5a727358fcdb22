package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class DiscoveryThread extends Thread {
	DiscoveryThread() {
		setName("Discoverer");
		// Runs just above the minimum priority as a daemon, so it never keeps the JVM alive.
		setPriority(Thread.MIN_PRIORITY + 1);
		setDaemon(true);
	}
	
	@Override
	public String toString() {
		return "Device Discoverer Poller";
	}
	
	@Override
	public void run() {
		// Polls about every 3 s. An interrupt ends the sleep early, and the loop condition is then
		// checked again.
		while (AddressUtils.discoveryThread != null) {
			try {
				EthernetDaemon.broadcastToAgent(AddressUtils.BROADCAST_PACKET, AddressUtils.INSTANCE);
				sleep(3000);	
			} catch (InterruptedException e) {
			} catch (Exception e) {
				Toolbox.logException(e);
			}
		}
	}

}
