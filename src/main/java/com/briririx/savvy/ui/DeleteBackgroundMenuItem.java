package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserData.PanelTileD;

/**
 * A subclass of DMenuItem that will delete the specified panel tile background from
 * a UserData window.
 */

public class DeleteBackgroundMenuItem extends DMenuItem {

    private PanelTileD background;

    public DeleteBackgroundMenuItem(PanelTileD bkgd) {
        super(Toolbox.getString("MENU_DELETE_BACKGROUND"));
        this.background = bkgd;
    }

    @Override
    void performAction() {
        // The UserData is reached through the background's own device, so no window reference is
        // needed.
        UserData userData = background.getDevice().getUserData();
        userData.removeTile(background);
        userData.markChanged();
        // The background is removed before the event fires, so listeners see the updated data.
        userData.fireEvent(new DeviceEvent(userData, 33));
    }

}
