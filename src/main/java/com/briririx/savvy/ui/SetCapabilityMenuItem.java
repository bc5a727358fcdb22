/*
 * Menu entry built for one capability code and labelled with that capability's name; its action
 * asks Capabilities.requestLevelChange to switch to that capability for the given AbstractFrame.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

public class SetCapabilityMenuItem extends DMenuItem {

	private int capability;
	private AbstractFrame devices;

	public SetCapabilityMenuItem (int capability, AbstractFrame devices) {
		super(Toolbox.getString("MENU_SET_CAPABILITY")+Capabilities.capabilityNameFor(capability));
		this.capability = capability;
		this.devices = devices;
	}

	@Override
	void performAction() {
		Capabilities.requestLevelChange(capability, devices);
	}
}
