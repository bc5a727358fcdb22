/*
 * A Runnable that polls one device address until the Directory contains it. It makes up to 30
 * rounds, each sleeping 500 ms and then sending a direct probe, so it polls for at most about 15
 * seconds. When a listener is given and showProgress is set, the listener gets a status line at
 * the start and finish() at the end, even after a failure.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ProgressListener;

class DelayedDiscovery implements Runnable
{
    final ProgressListener panel;
    final boolean showProgress;
    final DeviceAddress target;

    DelayedDiscovery(ProgressListener l, boolean p, DeviceAddress address)
    {
        panel = l;
        showProgress = p;
        target = address;
    }

    @Override
    public void run()
    {
        int i = 0;
        try
        {
            if ((panel != null) && showProgress)
            {
                panel.setMaximum(-1);
                panel.setStatus(Toolbox.getString("DELAYED_DISCOVERY"));
            }
            // The sleep comes before each probe, and every round checks the Directory again, so
            // the loop stops as soon as a reply has added the device.
            for (; (i < 30) && !Directory.contains(target); i++)
            {
                Thread.sleep(500);
                AddressUtils.probeDevice(target);
            }
            if ((i == 30) && !Directory.contains(target))
            {
                Toolbox.logFine("delayedDiscover did not");
            }
        }
        catch (Exception err)
        {
            // failures during delayed discovery are ignored
        }
        finally
        {
            if ((panel != null) && showProgress)
            {
                panel.finish();
            }
        }
    }
}
