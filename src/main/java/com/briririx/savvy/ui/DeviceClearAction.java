/*
 * Menu action that opens a DeviceClearDialog for a device in the given frame, in either clear mode
 * or defaults mode. The menu label is chosen from the mode and from whether the device supports
 * export.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Frame;

public class DeviceClearAction extends DMenuItem {

    private Device device;
    private Frame frame;
    private boolean defaults;
    
    public DeviceClearAction(Device device, Frame frame, boolean defaults, boolean enabled) {
        super(buildTitle(device, defaults));
        this.device = device;
        this.frame = frame;
        this.defaults = defaults;
        setEnabled(enabled);
    }

    /**
     * Static because it runs in the super call, before any field is set: defaults with export
     * support gives MENU_DEFAULTS, defaults without export support gives MENU_DEFAULT_USER_DATA,
     * and no defaults gives MENU_DEV_CLEAR.
     */
    private static String buildTitle(Device device, boolean defaults) {
        if (defaults) {
            if (device.supportsExport()) {
                return Toolbox.getString("MENU_DEFAULTS");
            } else {
                return Toolbox.getString("MENU_DEFAULT_USER_DATA");
            }
        } else {
            return Toolbox.getString("MENU_DEV_CLEAR");
        }
    }

    @Override
    void performAction() {
        // The dialog does its own work, so the reference is not kept.
        new DeviceClearDialog(frame, device, defaults);
    }
}
