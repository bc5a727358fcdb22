/*
 * Swing action that stops test 0 and then writes 0 to register 3584, the reverse order of the
 * start action; any exception goes to Toolbox.reportException.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class StopTestAction extends AbstractAction {

	final DeviceFactoryTestable testable;

	StopTestAction(DeviceFactoryTestable device, String name) {
		super(name);
		this.testable = device;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			testable.stopTest(0);

			// Runs only if stopTest did not throw.
			testable.writeInt(3584, 0);
		} catch (Exception ex) {
			Toolbox.reportException(ex);
		}
	}
}
