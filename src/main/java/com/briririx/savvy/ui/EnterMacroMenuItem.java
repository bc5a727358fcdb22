package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.model.Macro;

/**
 * Menu item that adds the macros to the given SFD editor; it is enabled only when the caller says
 * so.
 */
public class EnterMacroMenuItem extends DMenuItem {

	private Macro macros;
	private SfdEditor macro;

	public EnterMacroMenuItem(Macro macros, SfdEditor macro, boolean enabled) {
		super(Toolbox.getString("ENTER_MACRO"));
		this.macros = macros;
		this.macro = macro;
		setEnabled(enabled);
	}

	@Override
	void performAction() {
		macros.addTo(macro);
	}

}
