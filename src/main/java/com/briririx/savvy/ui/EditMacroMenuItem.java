package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Macro;

import java.awt.event.MouseEvent;

/**
 * Passes the mouse event stored when the item was built to the macro's editSymbol; the caller
 * decides whether the item is enabled.
 */
public class EditMacroMenuItem extends DMenuItem {

	private Macro macro;
	private MouseEvent event;

	public EditMacroMenuItem(Macro macro, MouseEvent event, boolean enabled) {
		super(Toolbox.getString("EDIT_MACRO"));
		this.macro = macro;
		this.event = event;
		setEnabled(enabled);
	}

	@Override
	void performAction() {
		macro.editSymbol(event);
	}

}
