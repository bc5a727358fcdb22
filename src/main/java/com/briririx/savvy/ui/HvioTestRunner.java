package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class HvioTestRunner implements Runnable
{
    final HvioTestMenuItem owner;

    HvioTestRunner(HvioTestMenuItem owner) 
    {
	this.owner = owner;
    }

    @Override
    public void run()
    {
	try
	{
	    String results = owner.device.runHvioTest();
	    InfoWindow.show("HVIO Test Results", results);
    	}
    	catch(Exception ex) 
    	{
	    // Any exception from the test or the results dialog is reported here instead of escaping
	    // the thread.
	    Toolbox.showError(ex);
    	}
    }
}
