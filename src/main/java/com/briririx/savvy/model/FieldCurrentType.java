/*
 * Analog field-current type. When its first dependency value is zero, its maximum is cut by a
 * divisor, and its resolution follows the number of displayed decimal places.
 */
package com.briririx.savvy.model;

public class FieldCurrentType
    extends AnalogType
{
    FieldCurrentType()
    {
        super("TYPE_PL_FIELD_CURRENT");
    }


    @Override
    public int[] getOptions(Parameter parameter)
    {
        return new int[]{856};
    }


    @Override
    public double getResolution(Parameter thiz, double scale)
    {
        // One step in the last displayed digit, in native units
        return Math.pow(10, -thiz.getFormat().getMaximumFractionDigits()) / thiz.getScale();
    }


    @Override
    public double getMaximum(Parameter parameter)
    {
        double maximum = super.getMaximum(parameter);
        // Example: a base maximum of 2000 gives 1600, and 4000 gives 2560.
        if (parameter.dependentValues[0] == 0.0)
        {
            // below 2400, use 1.25 divisor
            if (maximum < 2400)
            {
                return maximum / 1.25;
            }

            // otherwise use 1.5625
            else
            {
                return maximum / 1.5625;
            }
        }
        else
        {
            return maximum;
        }
    }

}
