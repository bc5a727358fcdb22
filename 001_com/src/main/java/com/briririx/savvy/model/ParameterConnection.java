/*
 * Links two parameters of one DeviceModel by index. Both ends are looked up through the model on
 * each getFrom or getTo call, and the value reported is the model's load. disconnect removes the
 * link from the device's monitor, when there is one, and then waits on the model.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.PrintWriter;

/**
 * ParameterConnection is a connection between two parameters of a
 * device model.
 */
public class ParameterConnection extends Connection {
	
	private DeviceModel device;
	private int fromIndex;
	private int toIndex;
	
	public ParameterConnection(DeviceModel d, int from, int to) {
		this.device = d;
		this.fromIndex = from;
		this.toIndex = to;
	}
	
	@Override
	public double getValue() {
		return device.getLoad();
	}
	
	@Override
	public Parameter getFrom() {
		return device.getParameter(fromIndex);
	}
	
	@Override
	public Parameter getTo() {
		return device.getParameter(toIndex);
	}

	/**
	 * Equal only for the same model, by its equals, and the same indices in the same order, so a
	 * link from 1 to 2 differs from one from 2 to 1.
	 */
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof ParameterConnection))
			return false;
		ParameterConnection pc = (ParameterConnection) o;
		if (! pc.device.equals(device))
			return false;
		if (pc.fromIndex != fromIndex)
			return false;
		if (pc.toIndex != toIndex)
			return false;
		return true;
	}
	
	@Override
	public void disconnect() throws InterruptedException {
		Device d = device.getDevice();
		if (d.hasMonitor()) { 
			d.getMonitor().removeConnection(this);
		}
		device.waitRange(this.fromIndex, this.toIndex);
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(getFrom());
		result.append(" -> ");
		result.append(getTo());
		result.append(Toolbox.getString("FBE_CONN"));
		return result.toString();
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public void write(Device calld, PrintWriter writer) {
	}

}
