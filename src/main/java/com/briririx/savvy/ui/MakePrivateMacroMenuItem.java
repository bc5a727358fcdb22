/*
 * Menu entry that shows MakePrivateMacroDialog for the stored macro and mouse event; it overrides
 * performAction rather than perform, and its enabled state comes from the constructor argument.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Macro;

import java.awt.event.MouseEvent;

/**
 * Menu item to make a macro private.
 */
@SuppressWarnings("serial")
public class MakePrivateMacroMenuItem extends DMenuItem {

	private Macro macro;
	private MouseEvent event;

	public MakePrivateMacroMenuItem(Macro pMacro, MouseEvent pEvent, boolean enabled) {
		super(Toolbox.getString("MAKE_PRIVATE_MACRO"));
		macro = pMacro;
		event = pEvent;
		setEnabled(enabled);
	}

	@Override
	void performAction() {
		MakePrivateMacroDialog.show(macro, event);
	}
}
