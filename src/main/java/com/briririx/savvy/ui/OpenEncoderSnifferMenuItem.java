/*
 * Debug menu item that asks for a Modbus serial session through showModbusDialog and, unless the
 * dialog returns null, opens an EncoderSnifferFrame on it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusSerialSession;

public class OpenEncoderSnifferMenuItem extends DMenuItem {
    
	public OpenEncoderSnifferMenuItem() {
		super("Open Encoder \"Sniffer\"");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

    /**
     * open a new Encoder Sniffer window on the selected port
     */
    @Override
    void performAction() {
        ModbusSerialSession port = ModbusSerialSession.showModbusDialog();
        if (port != null)
            new EncoderSnifferFrame(port);
    }
	
}
