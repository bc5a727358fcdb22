package com.briririx.savvy.model;

import java.text.ParseException;

/**
 * Analog value whose displayed number is the native value times the value of a dependency
 * parameter.
 */
public class ScaledDependencyType
    extends AnalogType
{
    /**
     * Address of the dependency parameter, whose value is the scale factor.
     */
    private final int address;

    ScaledDependencyType(int driveAddress)
    {
        super("TYPE_SCALED_DEPENDENCY");
        address = driveAddress;

    }


    /**
     * Returns a String representation of the value of a parameter,
     * optionally including units of measure.
     *
     * @param thiz the parameter.
     * @param nativeValue the native value of the parameter.
     * @param tableView if true, include the units of measure.
     * @param format if true, use a matching list label when there is one.
     *
     */

    @Override
    public String format2(final Parameter thiz, double nativeValue, boolean tableView, boolean format)
    {
        if (Double.isNaN(nativeValue))
        {
            return "";
        }

        // Multiply the native value by the scale
        thiz.updateDependencies();
        nativeValue *= thiz.dependentValues[0];

        if (format)
        {
            // Check for a numeric listbox
            String label = thiz.labelFor(nativeValue);
            if (label != null)
            {
                return label;
            }
        }

        return thiz.getFormat().format(nativeValue * thiz.getScale())
                + (tableView ? ' ' + thiz.getUnit() : "");
    }


    @Override
    public double parse2(Parameter parameter, String valueString) throws ParseException
    {
        // Try basic parse
        double value = super.parse2(parameter, valueString);
        if (Double.isNaN(value))
        {
            // Basic parse failed, apply inverse user units
            // (display) scale and dependency scale
            value = parameter.getFormat().parse(valueString).doubleValue() / parameter.getScale();
            parameter.updateDependencies();
            value /= parameter.dependentValues[0];
        }
        return value;
    }


    @Override
    public int[] getOptions(Parameter thiz)
    {
        return new int[] {address};
    }


    @Override
    public boolean isBitwise(Parameter thiz)
    {
        // Because the value can be multiplied or divided by non-power-of-two scalings
        return false;
    }
}
