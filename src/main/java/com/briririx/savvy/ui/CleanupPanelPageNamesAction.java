/*
 * Menu action that calls PanelData.refreshLinks() directly, with no confirmation.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;

public class CleanupPanelPageNamesAction extends DMenuItem {

    public CleanupPanelPageNamesAction() {
        super(Toolbox.getString("MENU_CLEANUP_PANEL_PAGE_NAMES"));
    }

    @Override
    void performAction() {
        PanelData.refreshLinks();
    }
}
