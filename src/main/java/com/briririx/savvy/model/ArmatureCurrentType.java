package com.briririx.savvy.model;

import java.text.DecimalFormat;

public class ArmatureCurrentType
    extends AnalogType
{
    ArmatureCurrentType()
    {
        super("TYPE_PL_ARMATURE_CURRENT");
    }


    @Override
    public int[] getOptions(Parameter thiz)
    {
        // Address of the parameter this value depends on; dependencyValues[0] holds its value.
        return new int[]{679};
    }


    @Override
    public double getScale(Parameter parameter)
    {
        // Scale according to bits 1 and 0 of the dependency value

        parameter.updateDependencies();
        if (((int) parameter.dependentValues[0] & 3) == 0)
        {
            return 1.0;
        }
        else
        {
            return 0.1;
        }
    }


    @Override
    public double getResolution(Parameter thiz, double scale)
    {
        // One step in the last displayed digit, in native units
        return Math.pow(10, -thiz.getFormat().getMaximumFractionDigits()) / thiz.getScale();
    }


    @Override
    public DecimalFormat getFormat(Parameter parameter)
    {
        // Specify 0 or 1 decimal places depending on bits 1 and 0
        // of the dependency value

        parameter.updateDependencies();
        // Uses the same bit test as getScale so the decimal places shown match the scale.
        if (((int) parameter.dependentValues[0] & 3) == 0)
        {
            return new DecimalFormat("#0");
        }
        else
        {
            return new DecimalFormat("#0.0");
        }
    }
}
