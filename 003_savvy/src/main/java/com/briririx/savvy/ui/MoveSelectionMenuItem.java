/*
 * Menu entry that calls ActionRegistry.moveSelection when performed, with its enabled state set
 * from the constructor argument.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Menu item to move the selection.
 */
@SuppressWarnings("serial")
public class MoveSelectionMenuItem extends DMenuItem {

	public MoveSelectionMenuItem(boolean enabled) {
		super(Toolbox.getString("MENU_MOVE_SELECTION"));
		setEnabled(enabled);
	}

	@Override
	void perform() {
		ActionRegistry.moveSelection();
	}
}
