/*
 * Debug menu item that builds a text report from the directory's device list, one pollset
 * description per device followed by a newline, and shows it in an info window.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.util.Iterator;

/**
 * Displays a list of the devices and pollsets currently in the polling loop.
 */
public class ShowPollingListMenuItem extends DMenuItem {
    public ShowPollingListMenuItem() {
        super("Show Polling List");
        setIcon(Toolbox.getIcon("debug.gif"));
    }
    
    @Override
    void performAction() {
        StringBuffer report = new StringBuffer();
        Iterator iter = Directory.getDeviceList().iterator();
        // An empty device list gives an empty report.
        while (iter.hasNext()) {
            report.append(((Device)iter.next()).describePollSets());
            report.append("\n");
        }
        InfoWindow.show("Polling List", report.toString());
    }

}
