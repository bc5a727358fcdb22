/*
 * Finds the panel page for the selected page number and the target's panel key when the menu entry
 * is built. When chosen, it passes the page to its device's UserData through addNote, resets the
 * model and fires a model event.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.BackgroundTarget;
import com.briririx.savvy.model.DeviceFilter;
import com.briririx.savvy.model.ModelEvent;
import com.briririx.savvy.model.PanelPage;
import com.briririx.savvy.model.UserData;

public class DeletePanelPageMenuItem extends DMenuItem {
    private PanelPage page = null;

    public DeletePanelPageMenuItem(int selectedPageNum, BackgroundTarget pageData, boolean enable) {
        super(Toolbox.getString("MENU_DELETE_PANEL_PAGE_NAME"));
        page = DeviceFilter.findPage(selectedPageNum, pageData.getPanelKey());
        // When no page is found, page stays null and the entry is disabled, so perform only ever
        // runs with a page.
        setEnabled(enable && page != null);
    }

    @Override
    void perform() {
        UserData model = page.getDevice().getUserData();
        model.addNote(page);
        model.reset();
        model.fireModelEvent(new ModelEvent(model, 34));
    }
}
