/*
 * Shows a device's firmware object dump as text in an info window titled with the device's display
 * name.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.UnsupportedEncodingException;

public class RawDumpObjectMenuItem extends DMenuItem {
    private Device device;

    public RawDumpObjectMenuItem(Device device) {
        super( "Raw Dump Object Data" );
        this.device = device;
        setIcon( Toolbox.getIcon("debug.gif") );
    }

    @Override
    void performAction() throws UnsupportedEncodingException, InterruptedException {
        String name = device.getDisplayName();
        // The false argument is passed to getObjectDump as is; its exceptions propagate out of
        // performAction.
        String details = device.getFirmware2().getObjectDump(false);
        InfoWindow.show( name, details );
    }
}
