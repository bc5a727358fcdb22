package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;

public class DeleteParamMenuItem extends DMenuItem
{
    private Connection model;

    public DeleteParamMenuItem(Connection model, boolean bActive)
    {
        super(Toolbox.getString("MENU_PARM_DELETE"));
        this.model = model;
	setEnabled(bActive);
    }

    @Override
    void performAction() throws InterruptedException
    {
	// Runs execute on the calling thread. InterruptedException propagates to the caller.
	model.execute();
    }
}
