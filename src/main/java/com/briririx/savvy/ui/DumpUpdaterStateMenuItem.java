/*
 * Shows the firmware updater's status text in an info window titled "updater dump".
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

@SuppressWarnings("serial")
public class DumpUpdaterStateMenuItem extends DMenuItem {

	private Firmware updater;

	public DumpUpdaterStateMenuItem(Firmware updater) {
		super("Dump UpdaterState");
		this.updater = updater;
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void performAction() {
		InfoWindow.show("updater dump", updater.getUpdaterStatus());
	}

}
