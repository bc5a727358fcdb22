package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

public class HvioTestMenuItem extends DMenuItem
{
    Device device;
	
    public HvioTestMenuItem(Device device) {
    	super("HVIO Test");
    	this.device = device;
        setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
    void performAction() 
    {
	// The test runs on its own named thread so the menu's event thread is not held while it runs.
	HvioTestRunner runner = new HvioTestRunner(this);
	Thread t = new Thread(runner);
	t.setName("HVIO Test runner");
	t.start();
    }
}
