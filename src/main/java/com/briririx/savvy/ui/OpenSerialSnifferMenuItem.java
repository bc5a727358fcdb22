package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusDebugSession;

public class OpenSerialSnifferMenuItem extends DMenuItem {
    
	public OpenSerialSnifferMenuItem() {
		super("Open Serial \"Sniffer\"");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

	/** open a new Sniffer window on the selected port
     */
    @Override
    void performAction() {
        // The port comes from ModbusDebugSession selection; a null port means no selection, so no window
        // opens.
        ModbusDebugSession port = ModbusDebugSession.promptSession();
        if (port != null)
            new SerialDebugFrame(port);
    }
    
}
