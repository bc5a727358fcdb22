package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

/**
 * Clears the log of every device that keeps one and can be reached.
 */
public class ClearAllLogsAction extends DMenuItem {

    public ClearAllLogsAction(boolean enabled) {
        super(Toolbox.getString("TITLE_DEVICE_CLEAR_ALL_LOGS"));
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        for (Object o : Directory.getDeviceList()) {
            Device d = (Device) o;
            // The devices that ClearAllLogsMenuItem offers checked: unlocked, reachable, with a log.
            if (!d.isLocked() && d.isAvailable() && d.getFirmware2() != null && d.getFirmware2().hasLog())
                d.getFirmware2().clearLog();
        }
    }
}
