/*
 * Models a link from a parameter of the local device to an endpoint that Directory looks up by IP
 * address and reference number. The source parameter is read from the local device by id. The
 * target, and the extra run in execute, come from whatever Connection Directory resolves for the
 * same address and port, if one exists. For timed connections the stored value is snapped to the
 * program's sample period. Only untimed connections are written out by dump.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;
import java.net.InetAddress;

/**
 * Connection from a parameter on this device to an endpoint identified
 * by IP address and reference number.
 */
public class IpSourceConnection extends Connection {
	private Device device;
	/**
	 * Slot on the device that is used for pulling, for setDelay, and for deciding whether the
	 * connection is timed.
	 */
	private int index;
	private int id;
	/**
	 * The delay given at construction, which dump writes out as ms-period.
	 */
	private double value;
	int port;
	InetAddress address;

	protected IpSourceConnection(Device device, int index, int id, double value, 
			int port, InetAddress address) {
		this.device = device;
		this.index = index;
		this.id = id;
		this.value = value;
		this.port = port;
		this.address = address;
	}

	@Override
	public Parameter getSource() {
		return device.getParameter(id);
	}

	@Override
	public Parameter getTarget() {
		Parameter target = null;
		
		// Return the parameter on the target end of the connection
		// if that's possible.
		Connection resolved = Directory.getEndpoint(address, port);
		// When no endpoint is registered for this address and port, the method returns null.
		if (resolved != null) {
			return resolved.getTarget();
		}
		
		return target;
	}

	@Override
	public double getDelay() {
		// Timed connections are rounded down to a multiple of the program period
		double delay = value;
		if (isTimed()) {
			BlockContainer cont = device.getProgram();
			if (cont != null) {
				double scale = cont.getSamplePeriod();
				if (!Double.isNaN(scale) && scale != 0.0) {
					// Example: with value 25 and period 10 this gives 10 * floor(2.5) = 20. With
					// value 5 it gives 0, which is raised to one full period so a timed delay
					// never becomes zero. A NaN or zero period, or a missing program, leaves the
					// value unchanged.
					delay = scale * Math.floor(value/scale);
					if (delay == 0) {
						delay = scale;
					}
				}
			}
		}
		return delay;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public void setDelay(double delay) {
		device.setValue(index, delay);
	}

	@Override
	public void execute() throws InterruptedException {
		// Runs the local side first, then the resolved remote side, if there is one.
		performExecute();
		disconnectSource();
	}

	void disconnectSource() throws InterruptedException {
		// Also execute the connection at the other end, if it can be found
		Connection resolved = Directory.getEndpoint(address, port);
		if (resolved != null) {
			resolved.performExecute();
		}
	}
	
	@Override
	public void performExecute() {
		device.pullFbe(index);
		if (device.hasUserData()) {
			device.getUserData().connectionExecuted(this);
		}
	}
	
	@Override
	public boolean canMerge(Connection other) {
		if (other instanceof DestinationConnection) {
			DestinationConnection vdc = (DestinationConnection)other;
			// Merges only with a destination whose index equals this port and whose device has the
			// same IP address.
			return this.port == vdc.index 
					&& this.address.equals(vdc.device.getAddress().getInetAddress());
		}
		return false;
	}

	@Override
	public String getUnresolvedText() {
		StringBuffer text = new StringBuffer();
		text.append("? (");
		text.append(address.getHostAddress());
		text.append(" ");
		text.append(port);
		text.append(")");
		return text.toString();
	}
	
	public int getPort() {
		return port;
	}

	public InetAddress getAddress() {
		return address;
	}

	@Override
	public boolean isTimed() {
		return isOutgoingIndex(index);
	}

	@Override
	public void dump(Device device, PrintWriter writer) {
		if (!isTimed()) {
			writer.print("\t\t<src-conn id=\"");
			writer.print(id);
			writer.print("\" src-name=\"");
			XmlUtil.printEscaped(writer, getSource().info.name);
			writer.print("\" raw-period=\"");
			// The raw count uses the scale of the field device, while the $local test below
			// compares against the device that was passed in.
			writer.print(computeCount(value, this.device.getDefaultScale()));
			writer.print("\" ms-period=\"");
			writer.print(value);
			writer.print("\" ip-address=\"");
			if (address.isLoopbackAddress()
					|| address.equals(device.getAddress().getInetAddress())) {
				writer.print("$local");
			} else {
				writer.print(address.getHostAddress());
			}
			writer.print("\" ref=\"");
			writer.print(port);
			writer.print("\"/>");
			writer.print("\r\n");
		}
	}

}
