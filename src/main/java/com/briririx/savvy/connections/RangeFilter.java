/*
 * Decides which list entries are displayed. A null entry never passes, and an entry that cannot be
 * dragged always passes. A draggable entry passes only if it is a ProgramEntry holding a
 * DeviceFunctionBlock whose weight lies between minLevel and maxLevel, both ends included.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.FunctionBlockDevInfo;

/**
 * A filter that shows device blocks with weight between two levels.
 */
public class RangeFilter implements DisplayAction
{
    RangeFilter(String name, int min, int max)
    {
        this.name = name;
        minLevel = min;
        maxLevel = max;
    }

    public String toString()
    {
        return name;
    }

    public boolean accepts(DeviceEntry entry)
    {
        if (entry == null)
            return false;

        if (!entry.isDraggable())
            return true;

        // A draggable SystemEntry fails this test, so this filter hides it.
        if (!(entry instanceof ProgramEntry))
            return false;
        FunctionBlock fb = (FunctionBlock)entry.getItem();
        if (!(fb instanceof DeviceFunctionBlock))
            return false;
        FunctionBlockDevInfo di = (FunctionBlockDevInfo)fb.blockType;
        return di.weight >= minLevel && di.weight <= maxLevel;
    }



    private String name;
    private int minLevel;
    private int maxLevel;
}
