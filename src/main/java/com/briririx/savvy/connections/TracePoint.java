package com.briririx.savvy.connections;

import com.briririx.savvy.model.Parameter;

/**
 * One stored sample of an AuxTrace: its time, mean value and the min/max of its interval.
 */
public class TracePoint {

    final AuxTrace trace;
    public final long time;
    public final double value;
    public final double minValue;
    public final double maxValue;

    TracePoint(AuxTrace trace, int index) {
        this.trace = trace;
        time = trace.times[index];
        value = trace.samples[index];
        minValue = trace.minSamples[index];
        maxValue = trace.maxSamples[index];
    }

    public Parameter getParameter() {
        return trace.parameter;
    }

    /** Appends "name = value", with the [min, max] range of an averaged interval. */
    public void appendValue(StringBuffer b) {
        Parameter parameter = getParameter();
        b.append(parameter.getFullName());
        b.append(" = ");
        b.append(parameter.formatValue(value));
        if (value != minValue || value != maxValue) {
            b.append(" [");
            b.append(parameter.formatValue(minValue));
            b.append(", ");
            b.append(parameter.formatValue(maxValue));
            b.append("]");
        }
    }
}
