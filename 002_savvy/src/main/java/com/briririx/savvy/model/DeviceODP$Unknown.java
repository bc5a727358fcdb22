/*
 * Represents an ODP whose software version code matched no known version. It is built with an
 * unknown model and version and attaches firmware for the unknown model. Its menu never opens.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Drawable;
import com.briririx.savvy.connections.ImageShape;

public class DeviceODP$Unknown extends DeviceODP
{
    DeviceODP$Unknown (DeviceAddress addr, int chan)
    {
        super (addr, Model.UNKNOWN, SoftwareVersion.UNKNOWN);
        initParameters (raiseFbePollPeriod());
        attachFirmware (Firmware.createFirmwareByVersion (this, chan, Model.UNKNOWN));
    }

    @Override
    public boolean canOpenMenu()
    {
        return false;
    }

    @Override
    protected Drawable getHoverRegion()
    {
        if (unknownPicture == null)
        {
            try 
            {
                unknownPicture = new ImageShape 
                    (0.0, 0.0, 1.0, Toolbox.getResourceUrl ("type07/odp-unknown.jpg"));
            }
            catch (Exception err)
            {
                // The fallback shape is stored as well, so a missing image is looked up only once.
                unknownPicture = super.getHoverRegion();
            }
        }
        return unknownPicture;
    }
}
