/*
 * Represents a v1.20 ODV2: one package-visible table from type0E.txt, tagged VERSION_120, is
 * loaded at class initialization and shared; the constructor sets table, action, then finishInit.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

/**
 * A DeviceODV2 instance representing a v1.20 ODV2.
 */
public class DeviceODV2$V120 extends DeviceODV2
{
    static ParameterTable dataSet = ResourceLoader.loadParameters("com/briririx/savvy/data/type0E.txt", VERSION_120, Parameter.nameComparator);
    
    DeviceODV2$V120(DeviceAddress id, int address, Device$Model model)
    {
        super(id, model, VERSION_120);

        setParameterTable(dataSet);

        setAction(Action.create(this, address, model));

        finishInit();
    }

}
