/*
 * Represents a v2.22 ODP: one table from the v2.22 file is loaded at class initialization and
 * shared by all instances; the constructor sets table, then action, then finishInit.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

/**
 * A DeviceODP instance representing a v2.22 ODP.
 */
public class DeviceODP$V222 extends DeviceODP
{
    private static ParameterTable dataSet = ResourceLoader.loadParameters("com/briririx/savvy/data/type07v222.txt", VERSION_222, Parameter.nameComparator);
    
    DeviceODP$V222(DeviceAddress id, int address, Device$Model model)
    {
        super(id, model, VERSION_222);

        setParameterTable(dataSet);

        setAction(Action.create(this, address, model));

        finishInit();
    }

}
