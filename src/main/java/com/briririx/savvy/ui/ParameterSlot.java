package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * A parameter of a macro placed in a slot (row) of one column of the macro symbol editor;
 * index is its position in the macro's parameter list.
 */
class ParameterSlot
{
    final Parameter parameter;
    final int slot;
    final int index;

    ParameterSlot(Parameter parameter, int slot, int index)
    {
        this.parameter = parameter;
        this.slot = slot;
        this.index = index;
    }
}
