package com.briririx.savvy.model;

import java.net.InetAddress;

/**
 * The key of a <code>Connection</code>. If the connection
 * terminates at a Parameter, then the parameter is the key.
 * Otherwise, the address and port are the key.
 */
 
public class ConnKey {
	
	/**
	 * Either parameter or address/port is set, never both through the public constructors.
	 */
	private Parameter parameter = null;
	private InetAddress address = null;
	private int port = -1;

	/**
	 * this uses address and port for an IP source connection, otherwise
	 * the connection's target parameter
	 */
	public ConnKey (Connection c) {
		if (c instanceof IpSourceConnection) {
			IpSourceConnection ipc = (IpSourceConnection) c;
			address = ipc.getAddress();
			port = ipc.getPort();
		} else {
			Parameter p = c.getTarget();
			// With no target, neither key part is set and hasKey() returns false.
			if (p != null)
				parameter = p;
		}
	}
	
	public ConnKey (Parameter p) {
		parameter = p;
	}

	public ConnKey (InetAddress a, int p) {
		address = a;
		port = p;
	}

	public boolean hasKey() {
		return (parameter != null || address != null);
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("ConnKey{");
		if (parameter != null)
			b.append(parameter);
		b.append(" ");
		if (address != null) {
			b.append(address.getHostAddress());
			b.append(" / ");
			b.append(port);
		}
		b.append("}");
		return b.toString();
	}

	/**
	 * A parameter key never equals an address key. Two keys with no parameter and no address are
	 * unequal even to themselves.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ConnKey))
			return false;
		ConnKey k = (ConnKey) o;
		if (parameter != null && k.parameter != null)
			return (parameter.equals(k.parameter));	
		if (parameter == null && k.parameter == null) {
			if (address != null && k.address != null)
				return (port == k.port && address.equals(k.address));	
		}
		return false;
	}

	/**
	 * Matches equals: the parameter hash is used when a parameter is set, otherwise the address
	 * and port.
	 */
	public int hashCode () {
		if (parameter != null)
			return parameter.hashCode();
		if (address != null)
			return address.hashCode() + 37 * (629 + port);
		return port;
	}
}
