package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class ConnectorJumperCommand extends ParameterCommand {
	/**
	 * The second parameter of the jumper; the inherited parameter is the other end.
	 */
	Parameter target;
	
	public ConnectorJumperCommand(Parameter parameter, Parameter target) {
		super(parameter);
		this.target = target;
	}
	
	/**
	 * The stored value is cast to an int and read as a parameter id on the same device, so the
	 * value 12.0 means parameter 12.
	 */
	@Override public Parameter getSource() {
		return parameter.device.getParameter((int)parameter.getValue());
	}
	
	@Override public Parameter getTarget() {
		return target.device.getParameter((int)target.getValue());
	}
	
	@Override public String getDetail() {
		return Toolbox.getString("PL_INTERNAL_CONN_JUMPER");
	}
	
	// Writes both ends of the jumper: the target first, then the source.
	@Override public void performExecute() throws InterruptedException {
		// Whether to queue depends on the source parameter's device, where the key is queued.
		ConnKey later = null;
		if (parameter.device.hasUserData()) {
			later = new ConnKey(this);
		}
		// Both ends get 400.0, each sent to its device.
		target.setValue(400.0);
		target.device.sendParameter(target.id);
		parameter.setValue(400.0);
		parameter.device.sendParameter(parameter.id);
		if (later != null) {
			parameter.device.getUserData().addConnKey(later);
		}
	}

	/**
	 * Two jumpers are equal only when both ends match; hashCode is not overridden here.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ConnectorJumperCommand)) {
			return false;
		}
		ConnectorJumperCommand cmd = (ConnectorJumperCommand)o;
		if (!cmd.parameter.equals(parameter)) {
			return false;
		}
		if (!cmd.target.equals(target)) {
			return false;
		}
		return true;
	}

}
