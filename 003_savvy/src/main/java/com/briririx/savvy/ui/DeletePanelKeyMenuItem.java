/*
 * Asks for a panel key and passes it to DeviceFilter.deletePanelKey, showing a failure message
 * when that call returns false.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceFilter;

public class DeletePanelKeyMenuItem extends DMenuItem {

    private MainWindow panel;

    public DeletePanelKeyMenuItem(MainWindow panel) {
        super(Toolbox.getString("MENU_DEL_PANEL_KEY"));
        this.panel = panel;
    }

    @Override
    void perform() {
        String key = KeyDialog.askKey(panel, Toolbox.getString("DIALOG_DEL_PANEL_KEY_TITLE"));
        // A null or empty answer skips both the deletion and the message.
        if (key != null && key.length() != 0) 
            if (!DeviceFilter.deletePanelKey(key))
                Toolbox.showMessage(Toolbox.getString("INFO_DEL_PANEL_KEY_FAIL"));
    }
}
