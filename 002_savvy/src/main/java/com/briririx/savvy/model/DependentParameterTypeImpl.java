/*
 * Supplies a parameter kind whose two dependency codes are fixed and whose maximum depends on the
 * parameter's second dependent value. It never reports the parameter as read-only, hidden or
 * locked.
 */
package com.briririx.savvy.model;

public class DependentParameterTypeImpl
    extends DependentParameterType
{
    DependentParameterTypeImpl()
    {
	super();
    }

    @Override
    public int[] getDimensions(Parameter param)
    {
	    return new int[] { 1282, 1293 };
    }

    @Override
    public double getMaxValue(Parameter param)
    {
        // Dependencies are refreshed before dependentValues[1] is read, so the limit follows the
        // current dependent: 2.0 or 5.0 gives 5000.0, and any other value, NaN included, gives
        // 6000.0.
        param.updateDependencies();
	double max;
	if (param.dependentValues[1] == 2.0
                || param.dependentValues[1] == 5.0)
	{
		max = 5000.0;
	}
	else
        {
		max = 6000.0;
        }

	return max;
    }

    @Override
    public boolean isReadOnly(Parameter param)
    {
	return false;
    }

    @Override
    public boolean isHidden(Parameter param)
    {
	return false;
    }

    @Override
    public boolean isLocked(Parameter param)
    {
	return false;
    }
}
