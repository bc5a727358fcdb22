/*
 * Debug menu entry with a fixed label and the debug icon that opens a ModbusRtuDebugWindow on the
 * instance from ModbusRtuConnection.getInstance; when that instance is null, nothing opens.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusRtuConnection;

// Java Debugging ///////////////////////////////////////////////////////////////
/**
 * Debug menu item to open a ModbusRTU debug window.
 */
@SuppressWarnings("serial")
public class OpenDebugModbusRtuMenuItem extends DMenuItem {
	
	public OpenDebugModbusRtuMenuItem() {
		super("Open Debug ModbusRTU");
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void perform() {
		ModbusRtuConnection connection = ModbusRtuConnection.getInstance();
		if (null == connection) return;
		new ModbusRtuDebugWindow(connection);
	}
}
