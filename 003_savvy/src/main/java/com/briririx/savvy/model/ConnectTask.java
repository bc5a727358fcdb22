/*
 * Runnable that calls connect on the stored Action with the stored ports, flags and address, and
 * passes any Exception it throws to the error listener instead of letting it escape.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import java.net.InetAddress;
import java.util.Objects;

class ConnectTask implements Runnable{
	
	final Action connection;
	
	final int sourcePort, targetPort, flags;
	
	final InetAddress address;
	
	final ErrorListener listener;
	
	ConnectTask(Device d, Action connection, int sourcePort, int targetPort, int flags, InetAddress address, ErrorListener listener){
		this.connection = connection;
		this.sourcePort = sourcePort;
		this.targetPort = targetPort;
		this.flags = flags;
		this.address = address;
		this.listener = listener;
		// The Device is only null-checked and never kept; the check runs after the fields are set,
		// so a null device still fails construction.
		Objects.requireNonNull(d);
	}
	
	@Override
	public void run(){
		try{
			connection.connect(sourcePort, targetPort, flags, address);
		}catch(Exception exc){
			listener.reportError(exc);
		}
	}

}
