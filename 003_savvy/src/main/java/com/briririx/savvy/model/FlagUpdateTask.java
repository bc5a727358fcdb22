/*
 * Sets the device's ready flag and fires a ModelEvent with code 15, but only when the value
 * changes and the device is not pending; a request made while pending is dropped.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class FlagUpdateTask implements Runnable
{
	final boolean enabled;
	final Device device;

	FlagUpdateTask(Device device, boolean enabled)
	{
		this.enabled = enabled;
		this.device = device;
	}

  @Override
  public void run()
  {
  	try
  	{
   		if (enabled != device.ready && !device.isPending())
	    {
	  		device.ready = enabled;
				device.fireEvent(new ModelEvent(this, 15));
			}
		}
		catch (Exception e)
		{
			Toolbox.showErrorDialog(e);
		}
  }
}
