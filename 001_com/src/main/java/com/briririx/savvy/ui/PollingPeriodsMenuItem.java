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
    void perform()
    {
	StringBuffer buf = new StringBuffer();
	// Iterates a snapshot of the directory, one line per device.
	for (Device fd: (ArrayList<Device>) DeviceDirectory.snapshot())
	{
	    // Devices that are not polling are flagged before their period so they stand out.
	    if (!fd.isPolling())
		{ buf.append("NOT polling! "); }
	    buf.append(fd.getPollingPeriodDescription()).append("\n");
	}
	
	ResultsDialog.showText("Polling Periods", buf.toString());
    }
}
