/*
 * Drive model for version code 0x0106. Its parameter table is read from the shared data file in
 * the static block and is reused by every instance.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

public class DeviceMC$V1P6 extends DeviceMC
{
    private static ParameterTable parameters;

    DeviceMC$V1P6(final com.briririx.savvy.model.DeviceAddress addr, final int cc, final Device$Model model)
    {
        super(addr, model, VERSION_V1P6);
        this.setParameterTable(parameters);
        this.setAction(Action.create(this, cc, model));
        this.initialize();
    }

    static
    {
        parameters = ResourceLoader.loadParameters("com/briririx/savvy/data/type16.txt", VERSION_V1P6, Parameter.COMPARATOR);
    }
}
