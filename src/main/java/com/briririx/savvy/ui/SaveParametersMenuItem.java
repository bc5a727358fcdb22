/*
 * Menu entry, enabled or disabled at construction, whose only action calls beforeSave on the
 * Device it was built with.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class SaveParametersMenuItem extends DMenuItem {
	
	private Device device;

	public SaveParametersMenuItem(Device device, boolean enabled) {
		super(Toolbox.getString("MENU_DEV_SAVE_PARAMS_PL"));
		this.device = device;
		setEnabled(enabled);
	}

	@Override
	void performAction() throws InterruptedException {
		device.beforeSave();
	}
}
