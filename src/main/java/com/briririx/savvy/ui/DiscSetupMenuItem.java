package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * context menu item:  set discovery options for a map
 */

public class DiscSetupMenuItem extends DMenuItem {
	
	private AbstractFrame target;

	public DiscSetupMenuItem(AbstractFrame target) {
		super(Toolbox.getString("MENU_DIR_SETUP_DISC"));;
		this.target = target;
	}


	@Override
	void performAction() {
		// Constructing the dialog shows it for the target frame; no reference is kept.
		new DiscoverySetupDialog(target);
	}

}
