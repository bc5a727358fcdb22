/*
 * Debug menu item that lists each directory device's poll state, one per line, in an info window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.util.Iterator;

/**
 * Displays a report of the polling periods.
 */
public class ShowPollingPeriodsMenuItem extends DMenuItem {
    public ShowPollingPeriodsMenuItem() {
        super("Show Polling Periods");
        setIcon(Toolbox.getIcon("debug.gif"));
    }
    
    @Override
    void performAction() {
        StringBuffer report = new StringBuffer();
        Iterator iter = Directory.getDeviceList().iterator();
        while (iter.hasNext()) {
            Device device = (Device)iter.next();
            // Devices that are not polling get a prefix before their state so they stand out; for
            // example, a stopped device's line begins with NOT polling!
            if (!device.isPolling()) {
                report.append("NOT polling! ");
            }
            report.append(device.describePollState());
            report.append("\n");
        }
        InfoWindow.show("Polling Periods", report.toString());
    }
}
