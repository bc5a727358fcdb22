package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.model.Macro;

public class UnMacroMenuItem extends DMenuItem
{
    private Macro device;
    private SfdEditor macro;

    public UnMacroMenuItem( Macro device, SfdEditor macro, boolean enabled )
    {
	super(Toolbox.getString("UN_MACRO"));
	this.device = device;
	this.macro  = macro;

	setEnabled(enabled);
    }

    ////////////////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
	// Calls removeFrom on the Macro field, passing the SfdEditor field.
	device.removeFrom(macro);
    }
}
