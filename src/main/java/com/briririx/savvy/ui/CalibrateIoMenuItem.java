/*
 * Menu item that runs the device's I/O calibration on a new named thread through CalibrateRunner.
 * This keeps the Swing event thread free while calibration runs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

/**
 * Calibrate menu item.
 */
public class CalibrateIoMenuItem extends DMenuItem
{
	/** The device */
	Device device;
	
    /**
     * Create a CalibrateIoMenuItem context.
     */
    public CalibrateIoMenuItem(Device theDevice)
    {
        super("Calibrate I/O");
        device = theDevice;
        setIcon(Toolbox.getIcon("factory.gif"));
    }

    @Override
    void performAction()
    {
        CalibrateRunner runner = new CalibrateRunner(this);
        Thread t = new Thread(runner);
        t.setName("Calibrate runner");
        t.start();
    }
}
