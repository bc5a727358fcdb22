/*
 * Debug menu entry that takes a DeviceDirectory snapshot, writes each device's poll-set
 * description on its own line, and shows the text in an InfoWindow.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceDirectory;

import java.util.ArrayList;

/**
 * Menu item that displays the list of polled devices.
 */
public class PollingListMenuItem extends DMenuItem
{

    public PollingListMenuItem()
    {
	super("Show Polling List");
	setIcon(Toolbox.getIcon("debug.gif"));
    }

    @Override
    void performAction()
    {
	StringBuffer buf = new StringBuffer();
	// An empty snapshot gives an empty window.
	for (Device fd: (ArrayList<Device>) DeviceDirectory.snapshot())
	    { buf.append(fd.describePollSets()).append("\n"); }
	
	InfoWindow.show("Polling List", buf.toString());
    }
}
