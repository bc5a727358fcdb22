/*
 * Debug menu item that prompts for a ModbusRtuSession and opens a ModbusRtuDebugFrame on it; a
 * null session from the prompt opens nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ModbusRtuSession;

public class OpenDebugModbusRtuMenuItem extends DMenuItem {

    public OpenDebugModbusRtuMenuItem() {
        super("Open Debug ModbusRTU");
        this.setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction() {
        ModbusRtuSession portInstance = ModbusRtuSession.promptSession();
        if (portInstance != null)
            new ModbusRtuDebugFrame(portInstance);
    }
}
