/*
 * Copies one slot of a ParamTrace's circular buffers at construction, so later samples written
 * into that slot leave it unchanged. appendValue formats it with the trace's current parameter.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.model.Parameter;

/** A trace sample represents a single sampling interval for a
    ParamTrace. */
class TraceSample
{
    final ParamTrace owner;
    long time;
    double value;
    private double minValue, maxValue;
    

    /**
     * index must name a slot sample() has filled.
     */
    TraceSample(ParamTrace owner, int index)
    {
        this.owner = owner;
        time = owner.times[index];
        value = owner.values[index];
        minValue = owner.mins[index];
        maxValue = owner.maxs[index];
    }

    public Parameter getParameter() { return owner.parameter; }

    /** Append to b a string describing this sample. */
    public void appendValue(StringBuffer b)
    {
        final Parameter parameter = getParameter();

        b.append(parameter.getFullName());
        b.append(" = ");
        b.append(parameter.formatValue(value));
        // Single-sample slots store min = max = value, so the bracket appears only for averaged
        // intervals, e.g. "= 2.5 [1, 4]".
        if ((value != minValue) || (value != maxValue))
        {
            b.append(" [");
            b.append(parameter.formatValue(minValue));
            b.append(", ");
            b.append(parameter.formatValue(maxValue));
            b.append("]");
        }
    }
}
