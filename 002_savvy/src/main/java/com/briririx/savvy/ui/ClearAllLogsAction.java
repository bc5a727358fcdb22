package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Directory;

/**
 * The label says it clears all logs, but the action stops every device session.
 */
public class ClearAllLogsAction extends DMenuItem {

    public ClearAllLogsAction(boolean enabled) {
        super(Toolbox.getString("TITLE_DEVICE_CLEAR_ALL_LOGS"));
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        Directory.stopAllSessions();
    }
}
