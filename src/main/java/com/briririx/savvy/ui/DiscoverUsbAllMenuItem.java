/*
 * Starts USB discovery through AddressUtils when chosen.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressUtils;

public class DiscoverUsbAllMenuItem extends DMenuItem {

	public DiscoverUsbAllMenuItem() {
		super(Toolbox.getString("MENU_DIR_DISC_USB_ALL"));
	}

	@Override
	void performAction() {
		AddressUtils.startUsbDiscovery();
	}

}
