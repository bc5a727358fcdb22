/*
 * Represents a v3.00 ODP: one table from the v3.00 file is loaded at class initialization and
 * shared by all instances; the constructor sets table, then action, then finishInit.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

/**
 * A DeviceODP instance representing a v3.00 ODP.
 */
public class DeviceODP$V300 extends DeviceODP
{
    private static ParameterTable dataSet = ResourceLoader.loadParameters("com/briririx/savvy/data/type07v300.txt", VERSION_300, Parameter.nameComparator);
    
    DeviceODP$V300(DeviceAddress id, int address, Device$Model model)
    {
        super(id, model, VERSION_300);

        setParameterTable(dataSet);

        setAction(Action.create(this, address, model));

        finishInit();
    }

}
