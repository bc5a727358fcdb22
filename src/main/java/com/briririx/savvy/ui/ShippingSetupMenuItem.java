/*
 * After a confirmation warning that all info in the device is deleted, runs the device's shipping
 * setup and shows the text it returns.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import javax.swing.JOptionPane;

/**
 * context menu item:<br>
 * setup the device for shipping
 */

public class ShippingSetupMenuItem extends DMenuItem {
	
	private Device device;

	public ShippingSetupMenuItem(Device device) {
		super("Setup For Shipping");
		this.device = device;
		setIcon(Toolbox.getIcon("factory.gif"));
	}

	@Override
	void performAction() {
		if (JOptionPane.showConfirmDialog(null,
				"This will delete all the info in the device!  Want to continue?",
				"Setup for Shipping",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"))
				== JOptionPane.OK_OPTION) {
			// shipDevice runs on the calling thread, so the results window opens only after it
			// returns.
			InfoWindow.show(
					"Setup For Shipping Results",
				device.shipDevice());
		}
	}

}
