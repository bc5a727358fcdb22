/*
 * Stands in for a drive whose version code matched no known code in a debug build, using the
 * newest default table and an unknown-model picture.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageBackground;
import com.briririx.savvy.canvas.Selection;

public class DeviceMC$Unknown extends DeviceMC
{
    private Selection background3 = null;

    DeviceMC$Unknown(final com.briririx.savvy.model.DeviceAddress addr, final int cc)
    {
        super(addr, Device$Model.UNKNOWN, Device$SoftwareVersion.UNKNOWN);
        // getDefaultParameters reads DeviceMC$V1P63's static field, which initializes that class
        // and loads its table if that has not happened yet.
        this.setParameterTable(getDefaultParameters());
        this.setAction(Action.create(this, cc, Device$Model.UNKNOWN));
    }

    @Override
    public boolean supportsUpdates()
    {
        return false;
    }

    @Override
    protected Selection createBackground()
    {
        if (this.background3 == null)
        {
            try
            {
                this.background3 = new ImageBackground(0, 0, 1, Toolbox.getImage("type16/unknown.jpg"));
            }
            catch (Exception e)
            {
                this.background3 = super.createBackground();
            }
        }
        return this.background3;
    }
}
