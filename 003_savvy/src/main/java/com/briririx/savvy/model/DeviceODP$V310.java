package com.briririx.savvy.model;

import com.briririx.savvy.ResourceLoader;

/**
 * A DeviceODP instance representing a v3.10 ODP, which uses the v3.00 parameter table file.
 */
public class DeviceODP$V310 extends DeviceODP
{
    /**
     * Package-visible because the unresolved ODP borrows this table; it is read from the v3.00
     * file.
     */
    static ParameterTable dataSet = ResourceLoader.loadParameters("com/briririx/savvy/data/type07v300.txt", VERSION_310, Parameter.nameComparator);
    
    DeviceODP$V310(DeviceAddress id, int address, Device$Model model)
    {
        super(id, model, VERSION_310);

        setParameterTable(dataSet);

        setAction(Action.create(this, address, model));

        finishInit();
    }

}
