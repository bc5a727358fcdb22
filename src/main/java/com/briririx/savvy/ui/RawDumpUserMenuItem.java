package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class RawDumpUserMenuItem extends DMenuItem {
    private Device device;

    public RawDumpUserMenuItem(Device device) {
        super( "Raw Dump User Data" );
        this.device = device;
        setIcon( Toolbox.getIcon("debug.gif") );
    }

    @Override
    void performAction() {
        String name = device.getDisplayName();
        // The raw user area bytes are shown as hex under the device name as the dialog title.
        String details = Device.hexDump(device.getFirmware2().getUserAreaBytes());
        InfoWindow.show( name, details );
    }
}
