package com.briririx.savvy.model;

/**
 * A DeviceOpStn instance with an empty parameter table.
 */
public class DeviceOpStn$V1 extends DeviceOpStn
{
    DeviceOpStn$V1(DeviceAddress id, int address)
    {
        super(id);
        // With an empty table and a null model, the action depends on settings for the model.
        setParameterTable(ParameterTable.EMPTY);
        setAction(Action.create(this, address, null));
        finishInit();
    }

}
