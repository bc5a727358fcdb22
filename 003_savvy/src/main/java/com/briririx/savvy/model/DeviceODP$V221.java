/*
 * Represents a v2.21 ODP: one table from the v2.21 file is loaded at class initialization and
 * shared by all instances; the constructor sets table, then action, then finishInit.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

/**
 * A DeviceODP instance representing a v2.21 ODP.
 */
public class DeviceODP$V221 extends DeviceODP
{
    private static ParameterTable dataSet = ResourceLoader.loadParameters("com/briririx/savvy/data/type07v221.txt", VERSION_221, Parameter.nameComparator);
    
    DeviceODP$V221(DeviceAddress id, int address, Device$Model model)
    {
        super(id, model, VERSION_221);

        setParameterTable(dataSet);

        setAction(Action.create(this, address, model));

        finishInit();
    }

}
