/*
 * Calls macro.removeFrom with the SfdEditor given at construction. The macro, the editor and the
 * enabled flag are all fixed when the menu is built.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.model.Macro;

public class UnMacroMenuItem extends DMenuItem
{
    private Macro macro;
    private SfdEditor editor;

    public UnMacroMenuItem( Macro macro, SfdEditor editor, boolean enabled )
    {
	super(Toolbox.getString("UN_MACRO"));
	this.macro = macro;
	this.editor = editor;

	setEnabled(enabled);
    }

    ////////////////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
	macro.removeFrom(editor);
    }
}
