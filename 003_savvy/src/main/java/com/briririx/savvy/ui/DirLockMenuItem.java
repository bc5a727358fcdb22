/*
 * Menu entry that calls DeviceRegistry.lockDirectory when performed, with its enabled state taken
 * straight from the constructor argument.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceRegistry;

/**
 * Menu item to lock directory operations.
 */
@SuppressWarnings("serial")
public class DirLockMenuItem extends DMenuItem {

	public DirLockMenuItem(boolean enabled) {
		super(Toolbox.getString("MENU_DIR_LOCK"));
		setEnabled(enabled);
	}

	@Override
	void perform() {
		DeviceRegistry.lockDirectory();
	}
}
