package com.briririx.savvy.model;

import java.text.DecimalFormat;

/**
 * The static description of one parameter, one row of a device's parameter file: id, kind,
 * labels, units and formats, per-model limits and defaults, protection, transfer type and the
 * place of its connector on a function block. The values of a device's copy are in Parameter.
 * Per-model arrays are indexed by the device model's id (entry 0 when the model is unknown).
 */
public class ParameterInfo implements Comparable {

    /** The parameter id (its number on the device). */
    public final int index;
    /** The id as text, for searches. */
    public final String number;
    public final ParamType kind;
    public final ValueTable enums;
    /** Scale of the raw value to display units, per model. */
    public final double[] values;
    public final DecimalFormat[] formats;
    /** Unit labels, per model. */
    public final String[] labels;
    public final String name;
    /** The unit text shown after a value. */
    public final String title;
    public final String minDisplay;
    public final String maxDisplay;
    public final double quickMin;
    /** Delay after writing the value, in ms; -1 is automatic. */
    public final double delay;
    public final ProtectionLevel access;
    /** Minimum, maximum and default raw values, per model. */
    public final double[] thresholds;
    public final double[] ranges;
    public final double[] steps;
    /** How the value travels to and from the device. */
    public final TransferType range;
    public final boolean writable;
    public final boolean serialWritable;
    /** The controller does not keep the value (it is not stored). */
    public final boolean transientFlag;
    public final boolean mayConnectInput;
    public final boolean mayConnectOutput;
    public final boolean hardReset;
    public final int modbusAddress;
    /** Input, output or internal (Parameter.DIR_*). */
    public final LabelKey direction;
    /** The side of its function block where the connector sits, and the connector's place. */
    public final Orientation rotation;
    public final double limit;
    public final double offset;
    /**
     * Rows of expected values of the parameters a dependent type depends on (Integer.MIN_VALUE
     * matches any value), or null.
     */
    public final int[][] dependencyMap;

    /** Write-only values are not read back after a write. */
    public final boolean skipReadback;

    public final boolean available = true;
    public final boolean availableOnModel = true;

    public ParameterInfo(int index, ParamType kind, ValueTable enums, double[] values,
            DecimalFormat[] formats, String[] labels, String name, String title,
            String minDisplay, String maxDisplay, double quickMin, double delay,
            ProtectionLevel access, double[] thresholds, double[] ranges, double[] steps,
            TransferType range, boolean writable, boolean serialWritable, boolean transientFlag,
            boolean mayConnectInput, boolean mayConnectOutput, boolean hardReset,
            int modbusAddress, LabelKey direction, Orientation rotation, double limit,
            double offset, int[][] dependencyMap)
    {
        this.index = index;
        this.number = String.valueOf(index);
        this.kind = kind;
        this.enums = enums;
        this.values = values;
        this.formats = formats;
        this.labels = labels;
        this.name = name;
        this.title = title;
        this.minDisplay = minDisplay;
        this.maxDisplay = maxDisplay;
        this.quickMin = quickMin;
        this.delay = delay;
        this.access = access;
        this.thresholds = thresholds;
        this.ranges = ranges;
        this.steps = steps;
        this.range = range;
        this.writable = writable;
        this.serialWritable = serialWritable;
        this.transientFlag = transientFlag;
        this.mayConnectInput = mayConnectInput;
        this.mayConnectOutput = mayConnectOutput;
        this.hardReset = hardReset;
        this.modbusAddress = modbusAddress;
        this.direction = direction;
        this.rotation = rotation;
        this.limit = limit;
        this.offset = offset;
        this.dependencyMap = dependencyMap;
        this.skipReadback = !kind.isReadable();
    }

    /** Whether the value of the given parameter may be exported and imported. */
    public boolean isValidFor(Parameter p) {
        return access.canExport(p) && range.isScalar();
    }

    @Override
    public String toString() {
        return name;
    }

    /** Equality, ordering and hash use the id alone. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ParameterInfo && ((ParameterInfo) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    public int compareTo(Object o) {
        return Integer.compare(index, ((ParameterInfo) o).index);
    }
}
