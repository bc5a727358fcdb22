package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class DiscovererPoller extends Thread {
	DiscovererPoller() {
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
		while (DeviceDiscoverer.poller != null) {
			try {
				NetworkBroadcaster.broadcast(DeviceDiscoverer.requestPoll, DeviceDiscoverer.instance);
				sleep(3000);	
			} catch (InterruptedException e) {
			} catch (Exception e) {
				Toolbox.logException(e);
			}
		}
	}

}
