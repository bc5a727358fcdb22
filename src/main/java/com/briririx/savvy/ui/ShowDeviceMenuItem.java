package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Display a menu from the root device
 */
public class ShowDeviceMenuItem extends DMenuItem {
    private Device device;
    private Point2D location;
    private MouseEvent event;

    /**
     * Create an object representing a menu item to show
     * a device's default menu.  The menu is popped up during
     * the performAction invocation.
     * @param device The device whose menu is to be displayed
     * @param location The location where the menu is to be popped up
     */
    public ShowDeviceMenuItem(Device device, Point2D location, MouseEvent event) {
        super(Toolbox.getString("MENU_SHOW_DEV_MENU"));
        this.device = device;
        this.location = location;
        this.event = event;
    }
    
    
    @Override
    void performAction() {
        // A fresh popup is built on every invocation, so the device fills it with the location and
        // event from construction time rather than from the current pointer.
        ScrollablePopupMenu popup = new ScrollablePopupMenu();
        device.fillPopupMenu(popup, location, event);
        Palette.showPopup(popup, event);
    }

}
