/*
 * Debug menu item whose action builds a new DebugParameterFrame each time it is chosen, without
 * prompting.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class OpenParameterDebugMenuItem extends DMenuItem {
    
	public OpenParameterDebugMenuItem() {
		super("Open Debug Parameter");
        setIcon(Toolbox.getIcon("debug.gif"));
	}

	/** open a new debug parameter window
     */
    @Override
    void performAction() {
        new DebugParameterFrame();
    }
    
}
