package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.net.InetAddress;

/**
 * Adds to the firmware an outgoing connection with the given parameter, period, port and address;
 * the device is held but not used by run, and any exception is reported to the progress listener.
 */
class ConnectTask implements Runnable {

	final Firmware          firmware;
	final int               parameter;
	final int               period;
	final int               port;
	final InetAddress       address;
	final ProgressListener  errorHandler;
	final Device            device;

	ConnectTask(Device device, Firmware firmware, int parameter, int period,
	                  int port, InetAddress address, ProgressListener l) {
		this.device  = device;
		this.firmware  = firmware;
		this.parameter = parameter;
		this.period    = period;
		this.port      = port;
		this.address = address;
		this.errorHandler = l;
	}

	@Override
	public void run() {
		try {
			firmware.addOutgoingConnection(parameter, period, port, address);
		} catch (Exception x) {
			errorHandler.reportError(x);
		}
	}

}
