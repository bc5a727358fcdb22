package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Menu item that opens a debug terminal; the plain action passes false and the alternate action
 * passes true.
 */
public class OpenDebugTerminalMenuItem extends DMenuItem {
    
	public OpenDebugTerminalMenuItem() {
		super("Open Debug Terminal");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

	/** open a new Debug Terminal window
     */
    @Override
    void performAction() {
        new DebugTerminal(false);
    }
    
    /** open a new Debug Terminal window with the flag set
     */
    @Override
    void performAltAction() {
        new DebugTerminal(true);
    }
    
}
