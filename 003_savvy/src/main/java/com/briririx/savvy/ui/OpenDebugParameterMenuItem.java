package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

// Java Debugging ///////////////////////////////////////////////////////////////
/**
 * Debug menu item to open a parameter debug window.
 */
@SuppressWarnings("serial")
public class OpenDebugParameterMenuItem extends DMenuItem {
	
	public OpenDebugParameterMenuItem() {
		super("Open Debug Parameter");
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void perform() {
		// Opens a new window on every click.
		new ParameterDebugWindow();
	}
}
