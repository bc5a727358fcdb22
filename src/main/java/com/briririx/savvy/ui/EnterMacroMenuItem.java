package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.model.Macro;

/**
 * Menu item that enters the macro in the given SFD editor (shows its page); it is enabled only
 * when the caller says so.
 */
public class EnterMacroMenuItem extends DMenuItem {

	private Macro macro;
	private SfdEditor editor;

	public EnterMacroMenuItem(Macro macro, SfdEditor editor, boolean enabled) {
		super(Toolbox.getString("ENTER_MACRO"));
		this.macro = macro;
		this.editor = editor;
		setEnabled(enabled);
	}

	@Override
	void performAction() {
		macro.enterIn(editor);
	}

}
