package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.util.ArrayList;
import java.util.Iterator;

public class StopSoakTestMenuItem extends DMenuItem
{
    public StopSoakTestMenuItem( boolean enabled )
    {
	super( "Stop Soak Test" );
	setIcon( Toolbox.getIcon( "factory.gif" ) );
	setEnabled( enabled );
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        ArrayList deviceList = Directory.getDeviceList();

        Iterator iter = deviceList.iterator();
        while ( iter.hasNext() )
        {
            Device d = (Device) iter.next();
            // This picks the opposite isSoakTestRunning state to the one the start item uses.
            if ( d.canCalibrate() && d.isSoakTestRunning() )
            {
                // The arguments are false, true, i.e. stop with allMode set.
                d.setSoakTest( false, true );
            }
        }
    }
}
