/*
 * Debug menu item that prompts for a serial debug session and opens a ModbusSnifferFrame on it; a
 * null session from the prompt opens nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.SerialDebugSession;

public class OpenModbusRtuSnifferMenuItem extends DMenuItem {
    
	public OpenModbusRtuSnifferMenuItem() {
		super("Open ModbusRTU \"Sniffer\"");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

	/** open a new Sniffer window on the selected port
     */
    @Override
    void performAction() {
        SerialDebugSession port = SerialDebugSession.promptSession();
        if (port != null)
            new ModbusSnifferFrame(port);
    }
    
}
