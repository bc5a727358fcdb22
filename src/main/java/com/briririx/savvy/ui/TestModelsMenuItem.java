/*
 * Debug menu item that, on each selection, passes the Device$Model array given at construction to
 * device.checkModels.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

/*
 * test the device against a set of models
 */

public class TestModelsMenuItem extends DMenuItem
{
    private Device device;
    /**
     * The array reference is stored as passed, so later changes the caller makes to its elements
     * are seen here.
     */
    private Device$Model models[];

    public TestModelsMenuItem( Device device,
                               Device$Model models[] )
    {
	super( "Test Models" );
	this.device = device;
	this.models = models;
	setIcon( Toolbox.getIcon( "debug.gif" ) );
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        device.checkModels(models);
    }
}
