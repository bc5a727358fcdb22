/*
 * Debug menu item that prompts for a Modbus debug session and opens a SerialTerminalFrame on the
 * chosen port; a null from the prompt opens nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusDebugSession;

public class OpenSerialTerminalMenuItem extends DMenuItem {
    
	public OpenSerialTerminalMenuItem() {
		super("Open Serial Terminal");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

	/** open a new Serial Terminal window on the selected port
     */
    @Override
    void performAction() {
        ModbusDebugSession port = ModbusDebugSession.promptSession();
        if (port != null)
            new SerialTerminalFrame(port);
    }
    
}
