/*
 * Debug menu item labelled Test Transients whose action calls device.dumpParameters on the device
 * given at construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class TestTransientsMenuItem extends DMenuItem
{
    private Device device;

    public TestTransientsMenuItem( Device device )
    {
	super( "Test Transients" );
	this.device = device;
	setIcon( Toolbox.getIcon( "debug.gif" ) );
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        device.dumpParameters();
    }
}
