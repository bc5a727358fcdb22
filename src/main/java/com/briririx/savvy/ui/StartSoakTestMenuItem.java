/*
 * Starts soak tests on the devices from Directory.getDeviceList. setSoakTests does the work for
 * both the normal action and the alternate action.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.util.ArrayList;
import java.util.Iterator;

public class StartSoakTestMenuItem extends DMenuItem
{
    public StartSoakTestMenuItem( boolean enabled )
    {
	super( "Start Soak Test" );
	setIcon( Toolbox.getIcon( "factory.gif" ) );
	setEnabled( enabled );
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        // Only devices that can calibrate and do not run a soak test yet take part; the Alt action
        // sends allMode false.
        setSoakTests( true );
    }


    @Override
    void performAltAction()
    {
        setSoakTests( false );
    }


    /**
     * Only allMode differs between the two actions; the first argument to setSoakTest is always
     * true here.
     */
    void setSoakTests( boolean allMode )
    {
        ArrayList deviceList = Directory.getDeviceList();

        Iterator iter = deviceList.iterator();
        while ( iter.hasNext() )
        {
            Device d = (Device) iter.next();
            // Devices already running a soak test are skipped, so a second selection does not call
            // setSoakTest on them again; devices that cannot calibrate are never touched.
            if ( d.canCalibrate() && !d.isSoakTestRunning() )
            {
                d.setSoakTest( true, allMode );
            }
        }
    }

}
