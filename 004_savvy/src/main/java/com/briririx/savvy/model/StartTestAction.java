/*
 * Swing action that writes -7203 to register 3584 of the testable device and then starts test 0;
 * any exception goes to Toolbox.reportException.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StartTestAction extends AbstractAction {

	final DeviceFactoryTestable testable;

	StartTestAction(DeviceFactoryTestable device, String name) {
		super(name);
		this.testable = device;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The register write comes first, so startTest runs only if this write did not throw.
			testable.writeRegister(3584, -7203);


			testable.startTest(0);


		} catch (Exception ex) {
			Toolbox.reportException(ex);
		}
	}
}
