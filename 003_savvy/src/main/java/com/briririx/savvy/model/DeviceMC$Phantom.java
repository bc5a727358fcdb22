/*
 * Models a simulated drive that exists only in the editor. It loads a parameter table for the
 * chosen version, attaches a phantom action and shows its own cached picture.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.ImageBackground;
import com.briririx.savvy.canvas.Selection;

public class DeviceMC$Phantom extends DeviceMC
{
    private Selection background2= null;

    public DeviceMC$Phantom(final com.briririx.savvy.model.DeviceAddress addr, final Device$Model model, final Device$SoftwareVersion version, final int cc)
    {
        super(addr, model, version);
        // Each phantom loads a fresh table sorted by index instead of reusing the static
        // per-version tables.
        final ParameterTable parameters= ResourceLoader.loadParameters("com/briririx/savvy/data/type16.txt", version, Parameter.indexComparator);
        this.setParameterTable(parameters);
        this.setAction(Action.createPhantom(this, cc, model));
        this.initialize();
    }
    @Override
    protected Selection createBackground()
    {
        // Built once and cached; any exception while loading the image falls back to the base
        // picture.
        if (this.background2 == null)
        {
            try
            {
                this.background2= new ImageBackground(0, 0, 1, Toolbox.getImage(getResourcePrefix() + "phantom.jpg"));
            }
            catch (Exception e)
            {
                this.background2= super.createBackground();
            }
        }
        return this.background2;
    }
    /**
     * Never reports busy, and the empty endBusy skips the base class write to parameter 2674.
     */
    @Override
    public boolean isBusy()
    {
        return false;
    }
    @Override
    public void endBusy()
    { }
}
