/*
 * Builds an ODP that has no live connection behind it. The constructor chooses a parameter
 * description file from the software version code and loads a new registry from it for this
 * instance. It then attaches firmware for the given channel and model and resets all values. The
 * hover image is loaded on first use and cached.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.DataLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;

/**
 *  An ODP built from a given model and software version. 
 */
public class DeviceODP$Phantom extends DeviceODP
{
    public DeviceODP$Phantom 
        (DeviceAddress address, Model model, SoftwareVersion version, int chan)
    {
        super (address, model, version);
        // Any code other than 220, 221 or 222 keeps the v300 file, so 300, 301, 310 and
        // unrecognized codes all share it.
        String path = "com/briririx/savvy/data/type07v300.txt";
        if (version.code == 222)
        {
            path = "com/briririx/savvy/data/type07v222.txt";
        }
        else if ((version.code == 221) || (version.code == 220))
        {
            path = "com/briririx/savvy/data/type07v221.txt";
        }
        initParameters (DataLoader.loadParameters (path, version, paramComparator));
        attachFirmware (Firmware.createFirmware (this, chan, model));
        resetAll();
    }

    @Override
    protected Drawable getHoverRegion()
    {
        if (phantomPicture == null)
        {
            try 
            {
                phantomPicture = new ImageShape 
                    (0.0, 0.0, 1.0,
                     Toolbox.getResourceUrl (DeviceODP.phantomPhotoPaths[raiseDevicePollPeriod()]));
            }
            catch (Exception err)
            {
                // The fallback is cached too, so a failed image load is not retried on later
                // calls.
                phantomPicture = super.getHoverRegion();
            }
        }
        return phantomPicture;
    }
}
