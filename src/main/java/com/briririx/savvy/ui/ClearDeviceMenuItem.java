/*
 * Menu item that opens a DeviceClearDialog for one device; the directOnly flag is passed through
 * as the user-data-only choice and also picks the label.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Frame;

public class ClearDeviceMenuItem extends DMenuItem {
    private Frame frame;
    private Device device;
    private boolean userDataOnly;
     
    public ClearDeviceMenuItem(Device d, Frame f, boolean directOnly, boolean enable) {
        super(menuLabel(d, directOnly));
        device = d;
        frame = f;
        userDataOnly = directOnly;
        setEnabled(enable);
    }

    /**
     * Static because it runs inside the super(...) call, before any field is set. directOnly with
     * an expandable device gives MENU_DEFAULTS, directOnly otherwise gives MENU_DEFAULT_USER_DATA,
     * and a full clear gives MENU_DEV_CLEAR.
     */
    private static String menuLabel(Device d, boolean directOnly) {
        String label = null;
        if (directOnly) {
            if (d.isExpandable())
                label = Toolbox.getString("MENU_DEFAULTS");
            else
                label = Toolbox.getString("MENU_DEFAULT_USER_DATA");
        } else {
            label = Toolbox.getString("MENU_DEV_CLEAR");
        }
        return label;
    }

    @Override
    void performAction() {
        new DeviceClearDialog(frame, device, userDataOnly);
    }
}
