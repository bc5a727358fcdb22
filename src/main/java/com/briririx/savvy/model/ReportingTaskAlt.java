/*
 * Runs a reconnect of the owner's device and passes any exception thrown to the progress listener,
 * so the failure does not escape run().
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

/**
 * Reconnects the owner's device, reporting any failure to the listener.
 */
class ReportingTaskAlt
    implements Runnable
{

    final ProgressListener listener;
    final Firmware2000Device owner;

    ReportingTaskAlt(Firmware2000Device owner, ProgressListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    public void run()
    {
        try
        {
            owner.device.reconnect();
        }
        catch (Exception e)
        {
            listener.reportError(e);
        }
    }
}
