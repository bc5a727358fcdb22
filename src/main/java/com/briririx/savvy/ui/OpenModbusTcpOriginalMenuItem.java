/*
 * Debug menu item whose action builds a new ModbusDebugFrame each time it is chosen, with no
 * prompt.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class OpenModbusTcpOriginalMenuItem extends DMenuItem {
    
	public OpenModbusTcpOriginalMenuItem() {
		super("Open Debug ModbusTCP (original)");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

	/** open a new ModbusTCP debug window
	 */
    @Override
	void performAction() {
    	new ModbusDebugFrame();
    }
	
}
