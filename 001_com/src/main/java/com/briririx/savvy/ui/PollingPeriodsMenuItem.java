/*
 * Debug menu entry that writes the poll state of each device in a DeviceDirectory snapshot on its
 * own line and shows the result in an InfoWindow.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceDirectory;

import java.util.ArrayList;

/**
 * Menu item that displays the polling period of each device.
 */
public class PollingPeriodsMenuItem extends DMenuItem
{

    public PollingPeriodsMenuItem()
    {
	super("Show Polling Periods");
	setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction()
    {
	StringBuffer buf = new StringBuffer();
	for (Device fd: (ArrayList<Device>) DeviceDirectory.snapshot())
	{
	    // Devices whose isPolling is false get a NOT polling! prefix, so they stand out.
	    if (!fd.isPolling())
		{ buf.append("NOT polling! "); }
	    buf.append(fd.describePollState()).append("\n");
	}
	
	InfoWindow.show("Polling Periods", buf.toString());
    }
}
