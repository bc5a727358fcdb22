package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Class to incorporate changes on the Swing event queue thread
 */
class PhantomFirmwareTask
    implements Runnable
{
    final PhantomFirmware firmware;
    /**
     * Holds the firmware whose pending changes are applied when this runnable runs.
     */
    PhantomFirmwareTask(PhantomFirmware parent)
    {
        this.firmware = parent;
    }
    @Override
    public void run()
    {
        try
        {
            // Exceptions are reported here rather than escaping the event thread.
            firmware.applyChanges();
        }
        catch (Exception e)
        {
            Toolbox.handleException(e);
        }
    }
}
