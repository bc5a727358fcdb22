/*
 * Menu item labelled from MENU_MOVE_SELECTION that opens the nudge-selection frame; the caller
 * sets its enabled state.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class MoveSelectionMenuItem extends DMenuItem {

    public MoveSelectionMenuItem(boolean enabled) {
        super(Toolbox.getString("MENU_MOVE_SELECTION"));
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        NudgeSelectionFrame.showFrame();
    }
}
