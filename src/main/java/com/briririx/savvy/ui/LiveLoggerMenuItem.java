/*
 * Debug menu item that opens a new DebugLoggerFrame for the device given at construction; each
 * click creates another frame.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class LiveLoggerMenuItem extends DMenuItem {

    private Device device;

    public LiveLoggerMenuItem(Device d) {
        super("Live Logger");
        this.setIcon(Toolbox.getIcon("debug.gif"));
        device = d;
    }

    @Override
    void performAction() {
        new DebugLoggerFrame(device);
    }
}
