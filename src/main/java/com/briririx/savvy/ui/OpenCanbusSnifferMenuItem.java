/*
 * Debug menu item that prompts for a ModbusDebugSession and opens a CanSnifferFrame on it; a null
 * session from the prompt opens nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusDebugSession;

public class OpenCanbusSnifferMenuItem extends DMenuItem {

    public OpenCanbusSnifferMenuItem() {
        super("Open CANbus \"Sniffer\"");
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction() {
        ModbusDebugSession portInstance = ModbusDebugSession.promptSession();
        if (portInstance != null)
            new CanSnifferFrame(portInstance);
    }
}
