/*
 * A check menu item that saves its check state as the dev-dir-as-list preference, which also gives
 * its starting state, and then refreshes the device directory view.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DeviceDirectoryView;

public class DeviceDirAsListMenuItem extends AbstractCheckMenuItem {
    
    public DeviceDirAsListMenuItem(DeviceDirectoryView dt) {
        super(Toolbox.getString("MENU_DEV_DIR_AS_LIST"), 
                Toolbox.prefs.getBoolean("dev-dir-as-list", false));
        viewport = dt;
    }
    
    void onPlainClick() {
        // The menu item has already toggled when the action fires, so getState is the new setting
        // to store.
        Toolbox.prefs.putBoolean("dev-dir-as-list", getState());
        viewport.refresh();
    }
    

    private DeviceDirectoryView viewport;
}
