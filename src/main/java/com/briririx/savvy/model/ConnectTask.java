package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.net.InetAddress;

/**
 * Connects the firmware link with the given channel, rate, flags and address; the device is held
 * but not used by run, and any exception is reported to the progress listener.
 */
class ConnectTask implements Runnable {

	final Firmware          link;
	final int               channel;
	final int               rate;
	final int               flags;
	final InetAddress       address;
	final ProgressListener  errorHandler;
	final Device            device;

	ConnectTask(Device device, Firmware link, int channel, int rate,
	                  int flags, InetAddress address, ProgressListener l) {
		this.device  = device;
		this.link    = link;
		this.channel = channel;
		this.rate    = rate;
		this.flags   = flags;
		this.address = address;
		this.errorHandler = l;
	}

	@Override
	public void run() {
		try {
			link.addOutgoingConnection(channel, rate, flags, address);
		} catch (Exception x) {
			errorHandler.reportError(x);
		}
	}

}
