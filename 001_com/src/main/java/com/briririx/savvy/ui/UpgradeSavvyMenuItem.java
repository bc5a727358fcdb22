package com.briririx.savvy.ui;

import com.briririx.savvy.AboutInfo;
import com.briririx.savvy.Toolbox;

public class UpgradeSavvyMenuItem extends DMenuItem {
    private AttributeTarget savvy;

    /**
     * Keeps the target that AboutInfo.upgrade needs.
     */
    public UpgradeSavvyMenuItem(AttributeTarget savvy) {
        super(Toolbox.getString("MENU_UPGRADE_SAVVY"));
        this.savvy = savvy;
    }

    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        // The upgrade is run by AboutInfo for this target.
        AboutInfo.upgrade(savvy);

    }

}
