/*
 * Debug menu item that prompts for a socket address and opens ModbusTcpDebugger windows on it,
 * each titled with the address string. The plain action opens one window and the Alt action opens
 * four.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.swing.text.BadLocationException;

public class OpenModbusTcpMenuItem extends DMenuItem {
    
	public OpenModbusTcpMenuItem() {
		super("Open Debug ModbusTCP (new)");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

	/** connect thru a custom network address
	 */
    @Override
	void performAction() throws IOException, BadLocationException {
        InetSocketAddress socketAdr = promptSocketAddress();
        if (socketAdr != null)
            new ModbusTcpDebugger(socketAdr, socketAdr.toString());
    }
	
	/** start 4 debuggers across a custom network address
	 */
    @Override
	void performAltAction() throws IOException, BadLocationException {
        InetSocketAddress socketAdr = promptSocketAddress();
        if (socketAdr != null) {
            // All four debuggers share the same address, and a null address from the prompt opens
            // none.
            for (int i = 0; i < 4; i++)
                new ModbusTcpDebugger(socketAdr, socketAdr.toString());
        }
    }
}
