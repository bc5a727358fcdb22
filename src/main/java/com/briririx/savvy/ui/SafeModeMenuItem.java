/*
 * Debug menu item that switches its Firmware into safe mode through enterSafeMode; an IOException
 * or InterruptedException from that call passes out of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.io.IOException;

public class SafeModeMenuItem extends DMenuItem {
    private Firmware model;
    
    public SafeModeMenuItem(Firmware m) {
        super("Change to Safe Mode");
        setIcon(Toolbox.getIcon("debug.gif"));
        model = m;
    }
    
    @Override
    void performAction() throws IOException, InterruptedException {
        model.enterSafeMode();
    }
}
