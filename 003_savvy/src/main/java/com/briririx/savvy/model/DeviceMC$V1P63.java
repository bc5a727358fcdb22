/*
 * Drive model for version code 0x33000106, the newest. Its table is loaded once and is
 * package-visible, so DeviceMC.getDefaultParameters can hand it to other variants.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

public class DeviceMC$V1P63 extends DeviceMC
{
    static ParameterTable parameters;

    DeviceMC$V1P63(final com.briririx.savvy.model.DeviceAddress addr, final int cc, final Device$Model model)
    {
        super(addr, model, VERSION_V1P63);
        this.setParameterTable(parameters);
        this.setAction(Action.create(this, cc, model));
        this.initialize();
    }
    static
    {
        parameters = ResourceLoader.loadParameters("com/briririx/savvy/data/type16.txt", VERSION_V1P63, Parameter.COMPARATOR);
    }
}
