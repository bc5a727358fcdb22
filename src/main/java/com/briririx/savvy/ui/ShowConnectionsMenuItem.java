/*
 * Opens a palette built from the connections.dvg resource for one device, placing it with the
 * mouse event captured when the menu item was built.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;

/** 
 * Show in a palette the set of connections available on
 * a specified device
 */
public class ShowConnectionsMenuItem extends DMenuItem {
    private Device device;

    /**
     * Kept from construction and used later so the palette opens where the triggering click
     * happened.
     */
    private MouseEvent event;
    
    public ShowConnectionsMenuItem(Device device, MouseEvent e, boolean enabled) {
        super(Toolbox.getString("MENU_DEVICE_CONNS"));
        this.device = device;
        event = e;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        Palette.openFromEvent(event, "connections.dvg", new DeviceContext(device));
    }
}
