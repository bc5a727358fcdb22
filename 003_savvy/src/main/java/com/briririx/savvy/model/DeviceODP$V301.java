/*
 * Represents a v3.01 ODP, reusing the v3.00 table file tagged VERSION_301; that table is loaded
 * once per class and shared, and the constructor sets table, action, then finishInit.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

/**
 * A DeviceODP instance representing a v3.01 ODP.
 */
public class DeviceODP$V301 extends DeviceODP
{
    private static ParameterTable dataSet = ResourceLoader.loadParameters("com/briririx/savvy/data/type07v300.txt", VERSION_301, Parameter.nameComparator);
    
    DeviceODP$V301(DeviceAddress id, int address, Device$Model model)
    {
        super(id, model, VERSION_301);

        setParameterTable(dataSet);

        setAction(Action.create(this, address, model));

        finishInit();
    }

}
