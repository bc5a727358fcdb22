/*
 * Swing action that calls writeInt(3584, -7203) on the device and then resets test 0; any
 * exception from either call is passed to Toolbox.reportException.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetTestAction extends AbstractAction {
	final DeviceFactoryTestable device;

	ResetTestAction(DeviceFactoryTestable testable, String name) {
		super(name);
		this.device = testable;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			this.device.writeInt(3584, -7203);
			this.device.resetTest(0);
		} catch (Exception err) {
			Toolbox.reportException(err);
		}
	}
}
