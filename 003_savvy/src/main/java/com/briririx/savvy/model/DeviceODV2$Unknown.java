package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageSelection;
import com.briririx.savvy.canvas.Selection;

/**
 * A DeviceODV2 instance representing a drive with a software version not known to this station.
 */
public class DeviceODV2$Unknown extends DeviceODV2
{
    DeviceODV2$Unknown(DeviceAddress id, int address)
    {
        super(id, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);

        // No version-specific table applies, so the device gets the default table and cannot be
        // matched to a profile.
        setParameterTable(defaultParameterTable());

        setAction(Action.create(this, address, Device$Model.UNKNOWN));
    }

    @Override
    public boolean hasProfile()
    {
        return false;
    }
    
    @Override
    protected Selection createSelection()
    {
        // Shared image for unknown devices, falling back to the default selection if it can't be loaded.
        if (unknownImage == null)
        {
            // The selection is cached in unknownImage, so the image is loaded only on the first
            // call.
            try { unknownImage = new ImageSelection(0.0, 0.0, 1.0, Toolbox.getImage("type0E/odv2-unknown.jpg")); }
            catch (Exception e) { unknownImage = super.createSelection(); }
        }
        return unknownImage;
    }

}
