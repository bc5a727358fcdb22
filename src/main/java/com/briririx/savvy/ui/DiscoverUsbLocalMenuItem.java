/*
 * Sends a USB discovery broadcast through AddressUtils when chosen.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressUtils;

public class DiscoverUsbLocalMenuItem extends DMenuItem {

	public DiscoverUsbLocalMenuItem() {
		super(Toolbox.getString("MENU_DIR_DISC_USB_LOCAL"));
	}

	@Override
	void performAction() {
		AddressUtils.sendUsbBroadcast();
	}

}
