/*
 * Debug menu entry with a fixed label and the debug icon that opens a CanSnifferWindow on the
 * instance returned by Connection2.getInstance; when that is null, nothing opens.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection2;

// Java Debugging ///////////////////////////////////////////////////////////////
/**
 * Debug menu item to open a CANbus sniffer window.
 */
@SuppressWarnings("serial")
public class OpenCanbusSnifferMenuItem extends DMenuItem {
	
	public OpenCanbusSnifferMenuItem() {
		super("Open CANbus \"Sniffer\"");
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void perform() {
		Connection2 connection = Connection2.getInstance();
		if (null == connection) return;
		new CanSnifferWindow(connection);
	}
}
