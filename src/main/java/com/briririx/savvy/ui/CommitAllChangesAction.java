/*
 * Menu action that calls Directory.syncAll; any IOException or InterruptedException propagates out
 * of performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Directory;

import java.io.IOException;

public class CommitAllChangesAction extends DMenuItem {
    public CommitAllChangesAction(boolean enabled) {
        super(Toolbox.getString("MENU_COMMIT_ALL_PARAMETER_CHANGES"));
        setEnabled(enabled);
    }

    @Override
    void performAction() throws IOException, InterruptedException {
        Directory.syncAll();
    }
}
