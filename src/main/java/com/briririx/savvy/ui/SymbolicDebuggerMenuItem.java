/*
 * Debug menu item that opens a new SymbolicDebuggerFrame on the device given at construction each
 * time it is chosen.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class SymbolicDebuggerMenuItem extends DMenuItem {

    private Device device;

    /**
     * @param device 
     */
    public SymbolicDebuggerMenuItem(Device device) {
    	super("Symbolic Debugger");
        setIcon(Toolbox.getIcon("debug.gif"));
        this.device = device;
    }

    @Override
	void performAction() {
        new SymbolicDebuggerFrame(device);
    }
    
}
