/*
 * Prompts for a delay between transactions, accepts only 0 to 100 ms, then runs the F7 device's
 * write-rate measurement and shows its result in an InfoWindow. Apart from the title and the
 * measureWriteRate call, the flow matches the read-rate item.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceYaskawaF7;

import javax.swing.JOptionPane;

public class TestWriteRateMenuItem extends DMenuItem
{
    private DeviceYaskawaF7 device;

    public TestWriteRateMenuItem( DeviceYaskawaF7 device )
    {
	super( "Test Write Rate" );
	this.device = device;
	setIcon( Toolbox.getIcon( "debug.gif" ) );
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        // Null selection values give a plain text field; cancel returns null, which ends the
        // action without measuring.
        String time = (String) JOptionPane.showInputDialog( null,
                                                            "Delay between transactions (ms)",
                                                            "Set Delay",
                                                            JOptionPane.QUESTION_MESSAGE,
                                                            Toolbox.getIcon( "wrenchQuery.jpg" ),
                                                            null,
                                                            null );

        if (time == null)
            return;  // cancel

        // Text such as "abc" or an empty entry makes parseInt throw NumberFormatException, which
        // is not handled here.
        int delay = Integer.parseInt( time );

        // A value of 0 or 100 is accepted; -5 or 101 only raises the range warning.
        if (delay < 0 || delay > 100)
        {
            Toolbox.showWarning( (Object) "range is 0 to 100 ms" );
            runOnEventThread();
        }
        else
        {
            // measureWriteRate gets the constant 100 and the checked delay, and the window shows
            // what it returns.
            InfoWindow.show( "Test Write Rate Results",
                                           device.measureWriteRate( 100, delay ) );
        }
    }
}
