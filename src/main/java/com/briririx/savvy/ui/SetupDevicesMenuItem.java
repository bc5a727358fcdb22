/*
 * Opens the network setup dialog; its IOException and InterruptedException propagate out of
 * performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;

public class SetupDevicesMenuItem extends DMenuItem {
	
	public SetupDevicesMenuItem() {
		super(Toolbox.getString("MENU_SETUP_DEVICES"));
	}

	@Override
	void performAction() throws IOException, InterruptedException {
		new SetupNetworkDialog();
	}
}
