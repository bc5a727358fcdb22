/*
 * Restores the panel's split-pane divider from the saved preference. A missing value (read as -1)
 * centres the divider, and a saved pixel location is clamped to the pane's current bounds first,
 * so a saved 900 with a maximum of 600 sets 600.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;

class DividerRestorer implements Runnable {

	final DeviceListsPanel panel;
	
	DividerRestorer (DeviceListsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run () {
		int dividerLocation = Toolbox.prefs.getInt("sfd-device-divider-location", -1);
		if(dividerLocation < 0) {
			panel.splitPane.setDividerLocation(0.5);
		}
		else {
			if(dividerLocation < panel.splitPane.getMinimumDividerLocation()) {
				dividerLocation = panel.splitPane.getMinimumDividerLocation();
			}
			else if(dividerLocation > panel.splitPane.getMaximumDividerLocation()) {
				dividerLocation = panel.splitPane.getMaximumDividerLocation();
			}
			panel.splitPane.setDividerLocation(dividerLocation);
		}
	}

}
