package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import java.io.IOException;

/**
 * Boost firmware out of debug mode
 */
public class ChangeToNormalModeMenuItem extends DMenuItem
{
    /** The firmware to change */
    private Firmware controller;

    /**
     * Create a ChangeToNormalModeMenuItem context.
     */
    public ChangeToNormalModeMenuItem(Firmware theController)
    {
        super("Change to Normal Mode");
        setIcon(Toolbox.getIcon("debug.gif"));
        controller = theController;
    }

    @Override
    void performAction()
    	throws IOException, InterruptedException
    {
		// May block, and throws IOException or InterruptedException to the caller.
		controller.exitBootloader();
    }
}
