/*
 * Menu item with no target of its own: its action calls the static PanelData.refreshLinks, so it
 * works on PanelData as a whole.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;

public class CleanupPagePanelNamesMenuItem extends DMenuItem {
    public CleanupPagePanelNamesMenuItem() {
        super(Toolbox.getString("MENU_CLEANUP_PANEL_PAGE_NAMES"));
    }
    
    @Override
    void performAction() {
        PanelData.refreshLinks();
    }
}
