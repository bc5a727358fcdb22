package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action that starts test 0 on its device and then writes 0 with key 3584, routing any
 * exception to Toolbox.reportException.
 */
class StartTestAction extends AbstractAction {
	final DeviceFactoryTestable device;

	StartTestAction(DeviceFactoryTestable testable, String name) {
		super(name);
		this.device = testable;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			int flags = 3584;
			// The test is started before writeInt(3584, 0), the reverse of the reset action's
			// order; a failure in startTest skips the write.
			this.device.startTest(0);
			this.device.writeInt(flags, 0);
		} catch (Exception err) {
			Toolbox.reportException(err);
		}
	}
}
