/*
 * Base for commands that act on one Parameter: the delay comes from its device's default scale,
 * and isTimed is always false. Executing writes 400.0 and sends it to the device, then queues a
 * ConnKey in the device's user data. toString joins the subclass's source, target and detail.
 */
package com.briririx.savvy.model;

public abstract class ParameterCommand extends Connection {
	protected Parameter parameter;
	
	protected ParameterCommand(Parameter parameter) {
		this.parameter = parameter;
	}
	
	@Override public double getDelay() {
		return parameter.device.getDefaultScale();
	}
	
	@Override public boolean isTimed() {
		return false;
	}
	
	@Override public void performExecute() throws InterruptedException {
		ConnKey later = null;
		if (parameter.device.hasUserData()) {
			later = new ConnKey(this);
		}
		// Writes the fixed value 400.0, then sends the parameter to the device.
		parameter.setValue(400.0);
		parameter.device.sendParameter(parameter.id);
		// The key is built before the write but queued only after sendParameter returns, so a
		// failed send queues nothing.
		if (later != null) {
			parameter.device.getUserData().addConnKey(later);
		}
	}
	
	public abstract String getDetail();

	@Override public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(getSource());
		buf.append(" -> ");
		buf.append(getTarget());
		buf.append(getDetail());
		return buf.toString();
	}
	
}
