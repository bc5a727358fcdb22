/*
 * Asks for a delay in milliseconds between transactions, checks that it lies in 0 to 100, and
 * shows the result of the F7 device's read-rate measurement in an InfoWindow. The device is fixed
 * when the menu item is built, and each selection prompts again.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceYaskawaF7;

import javax.swing.JOptionPane;

public class TestReadRateMenuItem extends DMenuItem
{
    private DeviceYaskawaF7 device;

    public TestReadRateMenuItem( DeviceYaskawaF7 device )
    {
	super( "Test Read Rate" );
	this.device = device;
	setIcon( Toolbox.getIcon( "debug.gif" ) );
    }


    @Override
    void performAction()
    {
        // With null selection values the dialog shows a free text field, so the result is the
        // typed string, or null when the user cancels.
        String time = (String) JOptionPane.showInputDialog( null,
                                                            "Delay between transactions (ms)",
                                                            "Set Delay",
                                                            JOptionPane.QUESTION_MESSAGE,
                                                            Toolbox.getIcon( "wrenchQuery.jpg" ),
                                                            null,
                                                            null );

        if (time == null)
            return;  // cancel

        // parseInt throws NumberFormatException for empty or non-numeric text, and nothing in this
        // method catches it.
        int delay = Integer.parseInt( time );

        // Both ends are inclusive: 0 and 100 pass, while -1 or 150 show the warning instead of
        // measuring.
        if (delay < 0 || delay > 100)
        {
            Toolbox.showWarning( (Object) "range is 0 to 100 ms" );
            runOnEventThread();
        }
        else
        {
            // The constant 100 and the checked delay go to measureReadRate, and its result is
            // shown under a fixed title.
            InfoWindow.show( "Test Read Rate Results",
                                           device.measureReadRate( 100, delay ) );
        }
    }
}
