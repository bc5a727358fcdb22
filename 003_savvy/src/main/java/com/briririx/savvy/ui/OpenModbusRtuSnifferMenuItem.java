/*
 * Debug menu entry with a fixed label and the debug icon that opens a ModbusRtuSnifferWindow on
 * the instance from ModbusRtuSession.getInstance; when that session is null, nothing opens.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusRtuSession;

// Java Debugging ///////////////////////////////////////////////////////////////
/**
 * Debug menu item to open a ModbusRTU sniffer window.
 */
@SuppressWarnings("serial")
public class OpenModbusRtuSnifferMenuItem extends DMenuItem {
	
	public OpenModbusRtuSnifferMenuItem() {
		super("Open ModbusRTU \"Sniffer\"");
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void perform() {
		ModbusRtuSession session = ModbusRtuSession.getInstance();
		if (null == session) return;
		new ModbusRtuSnifferWindow(session);
	}
}
