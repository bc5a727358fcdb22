package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

// Java Debugging ///////////////////////////////////////////////////////////////
/**
 * Debug menu item to open the original ModbusTCP debug window.
 */
@SuppressWarnings("serial")
public class OpenDebugModbusTcpOriginalMenuItem extends DMenuItem {
	
	public OpenDebugModbusTcpOriginalMenuItem() {
		super("Open Debug ModbusTCP (original)");
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void perform() {
		// Opens a new window on every click.
		new ModbusTcpOriginalDebugWindow();
	}
}
