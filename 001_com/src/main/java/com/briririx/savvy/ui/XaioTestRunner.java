/*
 * Runnable that runs the XAIO test on the menu item's device with the chosen calibrate and lock
 * flags and shows the result text in a ResultsDialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Helper to run XAIO Test/Calibrate action off the UI thread.
 */
class XaioTestRunner implements Runnable
{

    final boolean calibrate;
    final boolean lockDevice;
    final XaioTestMenuItem menuItem;
    
    XaioTestRunner(XaioTestMenuItem mi, boolean cal, boolean lock)
    {
        menuItem = mi;
        calibrate = cal;
        lockDevice = lock;
    }

    public void run()
    {
        try
        {
            // Exceptions are reported through Toolbox instead of escaping the thread.
            ResultsDialog.showText("XAIO Test Results", menuItem.device.runXaioTest(calibrate, lockDevice));
        }
        catch (Exception e)
            { Toolbox.reportException(e); }
    }

};
