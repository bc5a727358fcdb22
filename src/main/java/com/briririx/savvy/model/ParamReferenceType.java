/*
 * Base for types whose value is the id of another parameter on the same device. Formatting shows
 * that parameter's name, and the values are reported as not numeric.
 */
package com.briririx.savvy.model;

public abstract class ParamReferenceType
    extends ParamType
{
    ParamReferenceType(String resourceKeyBase)
    {
        super(resourceKeyBase);
    }


    @Override
    public String format2(Parameter thiz, double value, boolean useUnits, boolean tableUnits)
    {
        // An unset (NaN) value shows as an empty string.
        if (Double.isNaN(value))
        {
            return "";
        }

        // Show the name of the referenced parameter, if there is one
        Parameter target = thiz.device.getParameter((int) value);
        // When no parameter has that id, the integer itself is shown; for example, 57 becomes
        // "57".
        if (target != null)
        {
            return target.getName();
        }
        else
        {
            return Integer.toString((int) value);
        }
    }


    @Override
    public boolean isNumeric(Parameter thiz)
    {
        return false;
    }
}
