package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *	Loads firmware in a separate thread.
 **/

class FirmwareLoader implements Runnable
{
	final ArrayList devices;
	final ToolMenuItemT action;
	final File file;

	/**
	 *	This keeps a reference to the caller.
	 **/
	
	FirmwareLoader ( ToolMenuItemT action, ArrayList devices, File file)
	{
		this.action = action;
		this.devices = devices;
		this.file = file;
	}
	
	/**
	 *	This method gets called in a separate thread.
	 **/
	
	@Override
	public void run()
	{
		//	Do the work ..
	
		int limit = devices.size() + 1;
		int count = 0;
		// The monitor's range is one more than the device count.
		ProgressMonitor p = new ProgressMonitor( limit);
		try
		{
			for ( Iterator i = devices.iterator(); i.hasNext();)
			{
				Device device = ( Device) i.next();
				try
				{
					// Cancel is checked before each device, with steps 0, 1, 2 and so on, so a
					// device already loading is allowed to finish.
					if ( p.isCanceled( count++))
					{
						break;
					}
					device.getFirmware().loadFrom( file, p, false);
				}
				catch( Exception e)
				{
					// A failure on one device is reported, and the loop moves on to the next
					// device.
					Toolbox.showException( e, action.owner);
				}
			}
		}
		finally
		{
			// The monitor is closed even if the loop ends with an uncaught error.
			p.close();
		}
	}
}
