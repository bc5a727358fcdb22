/*
 * Debug menu entry that gets a socket address from promptAddress and opens ModbusTcpDebugWindow
 * instances on it, each titled with the address's string form.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.swing.text.BadLocationException;

// Java Debugging ///////////////////////////////////////////////////////////////
/**
 * Debug menu item to open ModbusTCP debug windows for a prompted address.
 */
@SuppressWarnings("serial")
public class OpenDebugModbusTcpMenuItem extends DMenuItem {
	
	public OpenDebugModbusTcpMenuItem() {
		super("Open Debug ModbusTCP (new)");
		setIcon(Toolbox.getIcon("debug.gif"));
	}

	@Override
	void perform() throws IOException, BadLocationException {
		InetSocketAddress address = promptAddress();
		if (null != address) {
			new ModbusTcpDebugWindow(address, address.toString());
		}
	}
	
	/**
	 * Opens four separate windows on one prompted address, one per loop pass; if promptAddress
	 * returns null, neither variant opens a window.
	 */
	@Override
    void performRepeated() throws IOException, BadLocationException {
        InetSocketAddress address = promptAddress();
        if (null != address) {
            for (int i = 0;  i < 4;  i++) {
                new ModbusTcpDebugWindow(address, address.toString());
            }
        }
    }
}
