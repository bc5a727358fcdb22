package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BinaryType;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EnumType;
import com.briririx.savvy.model.EventFilter;
import com.briririx.savvy.model.LabeledValue;
import com.briririx.savvy.model.ModelListener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UnknownParameter;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/** A ParamTrace represents a single trace on a SelectTool graph. */
public class ParamTrace implements ModelListener
{

// The graph owning this trace
final SelectTool graph;

// The parameter this trace is sampling. A trace could be resolved or
// unresolved.
Parameter parameter = null;

// Position on the parent graph
double posX, posY;

// Whether to draw the ruled scale
boolean scaled = false;

// The gain adjustment
double gain = 1.0;

// The offset, in normalized units (-1.0 to 1.0)
double offset = 0.0;

// Cached auxiliary values for labeling the vertical scale.
//
// For parameters of type EnumType, there will be one auxValue for each
// enumerated value. For parameters of type BinaryType, there will be two
// auxValues: 0 and 1.
//
// If invalidated, this variable is set to null, and recomputed the
// next time it's queried.
double[] auxValues = null;

// Sample data, kept in circular buffers of 2700 entries. Timestamps of
// zero indicate unused slots.
//
// If a sample interval represents a single sample, sampleCounts[i] is 1.
// If it represents more than one sample, sampleCounts[i] is 2,
// mins[i] <= values[i] <= maxs[i], and times[i] is the average time.
long[] times = new long[2700];
/**
 * The four sample arrays are parallel: slot i of times, values, mins and maxs always describes the
 * same interval, so any resize or wrap must treat them together.
 */
double[] values = new double[2700];
double[] mins = new double[2700];
double[] maxs = new double[2700];
/**
 * Zero marks a slot that has never been written; findIndexForTime skips leading zero counts to
 * find the oldest sample.
 */
private int[] sampleCounts = new int[2700];
/**
 * Starting at the current time means the first sample() call always closes an interval and records
 * to head.
 */
private long nextSampleTime = System.currentTimeMillis();

// The physical index of the last sample.
private int head = 0;

// We record a running sum and running tally of a parameter's value
// between sampling ticks. At the next tick, we record the sum
// divided by the tally (and if there were no values, we record
// lastValue if and only if it differs from head's current value).
private double lastValue = 0.0;
/**
 * Kept alongside lastValue so an interval with no new readings can still record when the last
 * value was seen.
 */
private long lastTime = (long)0;
private double sum = 0.0;
private long timeSum = (long)0;
/**
 * Min and max start at the opposite extremes so the first added value replaces both.
 */
private double minValue = Double.MAX_VALUE;
private double maxValue = -Double.MAX_VALUE;
private int pendingCount = 0;

/** Construct to trace given parameter. The initial position
    on the parent graph is specified by x and y. */
ParamTrace(SelectTool g, Parameter parameter, double x, double y, DObject attributes)
{
    this.graph = g;

    assert(parameter != null);
    posX = x;
    posY = y;
    loadAuxModel(attributes);
    bind(parameter);
}

/** Construct to trace the parameter with the given device address
    and id, which may be unresolved. The initial position
    on the parent graph is specified by x and y. */
private ParamTrace(SelectTool g, DeviceAddress device, int parameterID,
                   double x, double y, DObject attributes)
{
    this.graph = g;
    posX = x;
    posY = y;
    loadAuxModel(attributes);
    
    // Get a weak handle for this entry and try to resolve it.
    UnknownParameter p = new UnknownParameter(device, parameterID);
    // A null handle means the device or parameter is not present yet; the trace then keeps the
    // UnknownParameter so resolve() can retry later.
    final Parameter param = (Parameter)p.getHandle();
    if (param == null)
    {
        parameter = p;
    }
    else
        bind(param);
}

private void loadAuxModel(DObject attributes)
{
    // Parse the auxmodel attribute, if present
    if (attributes != null)
    {
        String specification = null;
        if (attributes.contains("auxmodel"))
            specification = attributes.get("auxmodel");

        if (specification != null)
        {
            StringTokenizer tokens = new StringTokenizer(specification);
            int remaining = tokens.countTokens();
            // The first three tokens are scaled, gain and offset; any tokens after them are
            // auxiliary values, so "true 1.0 0.0" gives an empty auxValues array.
            if (remaining >= 3)
            {
                scaled = "true".equals(tokens.nextToken());
                // If a number fails to parse, fields set before the failure keep their new values
                // and later ones keep their defaults.
                try {
                    gain = Double.parseDouble(tokens.nextToken());
                    offset = Double.parseDouble(tokens.nextToken());

                    remaining -= 3;
                    auxValues = new double[remaining];
                    for (int i = 0; i < auxValues.length; i++)
                    {
                        auxValues[i] = Double.parseDouble(tokens.nextToken());
                    }
                }
                catch (Exception e)
                {
                    Toolbox.logException(e);
                }
            }
            else
                Toolbox.log("too few entries in auxmodel " + remaining +
                    " (" + specification + ")");
        }
    }
}

/** Update this trace to sample the given parameter. The parameter
    must exist. Also attaches to its device-dependent source if
    necessary. */
private void bind(Parameter p)
{
    assert(p != null);
    // The parameter must be set before sampling, because sample() reads it.
    parameter = p;

    // Take a sample, so head is initialized to sensible data.
    sample(true);

    // Attach to the parameter
    p.addListener(this);
    // Device-dependent parameters also get events through their function block notifier, so both
    // listeners are added here and removed in detach() and unregister().
    if (p.isDeviceDependent())
        p.group.notifier.addListener(this);
}

/** Attempt resolution of this (and probably unresolved) trace.
    Returns true iff the parameter was previously unresolved,
    and this method was able to resolve it. */
public boolean resolve()
{
    boolean r = false;
    if (isUnresolved())
    {
        final Parameter handle =
            (Parameter)((UnknownParameter)parameter).getHandle();
        if (handle != null)
        {
            bind(handle);
            r = true;
        }
    }
    return r;
}

/** Called when a parameter is about to be unplugged */
public void detach()
{
    assert(parameter != null);

    // Create an unknown parameter
    final UnknownParameter p = new UnknownParameter(parameter.device.getAddress(), parameter.id);

    // Detach from the parameter
    parameter.removeListener(this);
    if (parameter.isDeviceDependent())
        parameter.group.notifier.removeListener(this);

    // Become it
    parameter = p;
}

/** Return true iff this trace is sampling an unresolved parameter */
public boolean isUnresolved()
{
    return (parameter instanceof UnknownParameter);
}

/** Invoked before this trace shuts down */
final void unregister()
{
    assert(parameter != null);
    parameter.removeListener(this);
    if (parameter.isDeviceDependent())
        parameter.group.notifier.removeListener(this);
}

/** Return a description of this trace's parameter address,
    suitable for persistence */
public String describeKey()
{
    assert(parameter != null);
    if (isUnresolved())
    {
        final UnknownParameter p = (UnknownParameter)parameter;
        // Unresolved traces hold device and parameter indices, not a resolved address, so their
        // key is built from those.
        return "A " + p.getDeviceIndex() + " P " + p.getIndex();
    }
    else
        return "A " + parameter.device.getAddress().toKeyString()
            + " P " + parameter.id;
}

/** Return the auxiliary model for this trace, in the form read by
    loadAuxModel() */
public String serialize()
{
    StringBuffer b = new StringBuffer();

    // Parameter data
    b.append(scaled);
    b.append(" ");
    b.append(gain);
    b.append(" ");
    b.append(offset);
    b.append(" ");

    // Auxiliary values
    final double[] values = getAuxValues();
    for (int i = 0; i < values.length; i++)
    {
        b.append(values[i]);
        b.append(" ");
    }

    return b.toString();
}

/** For debugging */
@Override
public String toString()
{
    assert(parameter != null);
    return "DUser.Entry: " + parameter.toString() +
        " @ (" + posX + ", " + posY + ")";
}

public double[] getAuxValues()
{
    if (auxValues == null)
        auxValues = computeAuxValues();
    return auxValues;
}

/** Update auxValues[] with the specified values. */
public void setAuxValues(double[] values)
{
    // Arrays.equals treats two nulls as equal, so clearing an already cleared cache does not mark
    // the graph dirty.
    if (! Arrays.equals(auxValues, values))
    {
        graph.markDirty(true);
        auxValues = values;
        graph.redraw();
    }
}

/** Update value of scaled flag */
public void setScaled(boolean val)
{
    if (scaled != val)
    {
        scaled = val;
        graph.markDirty(true);
    }
}

/** Update value of gain */
public void setGain(double val)
{
    if (gain != val)
    {
        gain = val;
        graph.markDirty(true);
    }
}

/** Update value of offset */
public void setOffset(double val)
{
    if (offset != val)
    {
        offset = val;
        graph.markDirty(true);
    }
}

/** Compute display labels for the value grid */
private double[] computeAuxValues()
{
    // Return values if we're unresolved
    if (isUnresolved())
        return new double[] {0.0};

    if (parameter.info.range instanceof BinaryType)
    {
        return new double[] {0, 1};
    }
    else if (parameter.info.range instanceof EnumType)
    {
        // store the named states
        final LabeledValue[] labels = parameter.getValueEntries();
        if (labels == null)
            return new double[] {0.0}; // Error case: an EnumType w/o enums!
        
        double answer[] = new double[labels.length];
        for (int i = 0; i < answer.length; i++)
        {
            answer[i] = labels[i].getValue();
        }
        return answer;
    }
    else
    {
        // Other types get 9 evenly spaced ticks from minimum to maximum.
        double min = parameter.info.range.getMinimum(parameter);
        // Nine ticks divide the range into eight steps; for min 0 and max 100 the ticks are 0,
        // 12.5, 25 and so on up to 100.
        double range =  parameter.info.range.getMaximum(parameter) - min;
        double answer[] = new double[9];

        for (int i = 0; i < answer.length; i++)
        {
            answer[i] = min + (i * range) / 8.0;
        }

        return answer;
    }
}

//
// Interface ModelListener
//

/** Merge from a parameter */
@Override
public boolean merge(DeviceEvent event)
{
    switch (event.getType())
    {
    case 7:
        // If the parameter no longer exists on its device, remove
        // this trace.
        if (parameter.device.getParameter(parameter.id) == null)
        {
            // Removing the trace is left to the graph, which is expected to unregister it; the
            // event is still reported as handled.
            graph.removeTrace(this);
        }
        return true;

    case 20:
        sample(true);
        return true;

    default:
        return false;
    }
}

/** Get a filter for trace events. */
@Override
public EventFilter getFilter() { return DeviceEvent.acceptAll; }

/** Return an array of sample indices, starting with the last sample
 *  before the start of the time window ending at time0, ending with
 *  an index of -1.
 */
final int [] collectIndices(long time0)
{
    int li = 0;
    // Sized to the ring, one slot is kept for the -1 terminator by the clamp below.
    int[] l = new int[2700];

    final long timeMin = time0 - graph.timing.window;
    int index = findIndexForTime(timeMin);
    // With -1, the window starts before the oldest sample, so start at the oldest stored sample.
    if ((index == -1) || (sampleCounts[index] == 0))
    {
        index = nextIndex(head);
        while (sampleCounts[index] == 0)
            index = nextIndex(index);
    }

    l[li++] = index;

    while (index != head && times[index] <= time0)
    {
        index = nextIndex(index);
        l[li++] = index;
    }
    // If the walk covers the whole ring, the last index is overwritten by the terminator so the
    // array never overflows.
    if (li >= 2700)
        li =  2700 - 1;
    l[li] = -1;

    return l;
}

/** Return the Shape implementing the path for this trace, through
    the samples at the indices in l. */
public Shape buildPath(long time0, int [] l)
{
    int li = 0;
    final Path2D.Double path = new Path2D.Double();
    // Time maps onto 900 horizontal units across the window, and a full span of values maps onto
    // 300 vertical units; the sign is negative so larger values are drawn higher.
    final double t = 900.0 / graph.timing.window;
    final double v = -300.0 / parameter.info.range.getSpan(parameter);

    if (l[li] == -1) return path;

    // The first sample may lie before the window; clamp it to the left edge.
    long dt = times[l[li]] - time0;
    if (dt < -graph.timing.window)
        dt = -graph.timing.window;
    double y = v * values[l[li]];
    // Offset is in normalized units, so an offset of 1.0 moves the trace up by one full span of
    // 300 units.
    double y1 = gain * y - offset * 300.0;
    path.moveTo(t * dt, y1);

    // Remaining samples, up to the -1 terminator
    for (li++; l[li] != -1; li++)
    {
        // Single-sample intervals are drawn as steps: a horizontal run at the old level, then a
        // vertical jump at the sample time. Averaged intervals are joined by straight slopes.
        if (sampleCounts[l[li]] == 1)
        {
            final double x1 = t * (times[l[li]] - time0);
            path.lineTo(x1, y1);
            y = v * values[l[li]];
            y1 = gain * y - offset * 300.0;
            path.lineTo(x1, y1);
        }
        else
        {
            final double x1 = t * (times[l[li]] - time0);
            y = v * values[l[li]];
            y1 = gain * y - offset * 300.0;
            path.lineTo(x1, y1);
        }
    }
    // The last level is carried to x = 0, the time0 edge, so the trace reaches the right side of
    // the graph.
    y1 = v * values[l[li-1]];
    path.lineTo(0.0, gain * y1 - offset * 300.0);

    return path;
}

/** Return the Shape implementing the path for this trace. Differs
    from buildPath() in that a sample interval represents a band
    rather than a single value. */
public Shape buildBandPath(long time0, int [] l)
{
    int li = 0;
    final Path2D.Double path = new Path2D.Double();
    final double t = 900.0 / graph.timing.window;
    final double v = -300.0 / parameter.info.range.getSpan(parameter);

    if (l[li] == -1) return path;

    // The first sample may lie before the window; clamp it to the left edge.
    long dt = times[l[li]] - time0;
    if (dt < -graph.timing.window)
        dt = -graph.timing.window;
    double x1 = t * dt;
    double y = v * mins[l[li]];
    double y1 = gain * y - offset * 300.0;
    path.moveTo(x1, y1);

    // Draw minimum of each sample interval
    for (li++; l[li] != -1; li++)
    {
        if (sampleCounts[l[li]] == 1)
        {
            x1 = t * (times[l[li]] - time0);
            path.lineTo(x1, y1);
            y = v * values[l[li]];
            y1 = gain * y - offset * 300.0;
            path.lineTo(x1, y1);
        }
        else
        {
            x1 = t * (times[l[li]] - time0);
            y = v * mins[l[li]];
            y1 = gain * y - offset * 300.0;
            path.lineTo(x1, y1);
        }
    }

    // Draw maximum of each sample interval
    for (li--; li >= 0; li--)
    {
        if (sampleCounts[l[li]] == 1)
        {
            y = v * values[l[li]];
            y1 = gain * y - offset * 300.0;
            path.lineTo(x1, y1);
            x1 = t * (times[l[li]] - time0);
            path.lineTo(x1, y1);
        }
        else
        {
            x1 = t * (times[l[li]] - time0);
            y = v * maxs[l[li]];
            y1 = gain * y - offset * 300.0;
            path.lineTo(x1, y1);
        }
    }

    return path;
}

/** Increment index mod 2700, so 2699->0, 2700 -> 1 */
private int nextIndex(int i) { return ((i+1) % 2700); }

/** Sample the parameter. If unique is true, the current value is
    added to the sums (and min/max); in any case, if the sample
    interval has expired, a sample is recorded. */
public void sample(boolean unique)
{
    assert(parameter != null);

    final double value = parameter.getValue();
    long time = System.currentTimeMillis();

    // Record value changes within an interval.
    if(unique && ! Double.isNaN(value))
    {
        lastValue = value;
        lastTime = time;

        pendingCount++;
        sum += value;
        timeSum += time;
        if (value > maxValue)
            maxValue = value;
        if (value < minValue)
            minValue = value;
    }

    // See whether the sample interval has expired
    if (time >= nextSampleTime)
    {
        // Record either the last value (if no values were added),
        // one value, or the average of multiple values.
        if (pendingCount == 0)
        {
            // Record head only if it's changed
            if (lastValue != values[head])
            {
                head = nextIndex(head);
                sampleCounts[head] = 1;
                values[head] = lastValue;
                times[head] = lastTime;
                mins[head] = lastValue;
                maxs[head] = lastValue;
            }
        }
        else if (pendingCount == 1)
        {
            head = nextIndex(head);
            sampleCounts[head] = 1;
            // With one pending value, sum and timeSum are that value and its time.
            values[head] = sum;
            times[head] = timeSum;
            mins[head] = sum;
            maxs[head] = sum;
        }
        else 
        {
            head = nextIndex(head);
            sampleCounts[head] = 2;
            values[head] = sum/pendingCount;
            // Integer division of timeSum gives the average time in whole milliseconds.
            times[head] = timeSum/pendingCount;
            mins[head] = minValue;
            maxs[head] = maxValue;
        }

        // reset
        pendingCount = 0;
        sum = 0.0;
        timeSum = (long)0;
        minValue = Double.MAX_VALUE;
        maxValue = - Double.MAX_VALUE;

        // schedule the next sample
        nextSampleTime = time + graph.timing.interval;
    }
}

/** Return the sampled value for this trace at the given
    time, or NaN if there is none. */
public double valueAt(long t)
{
    // Return NaN (no data) if there are no samples
    if (times[head] == (long) 0)
        return Double.NaN;

    final int i = findIndexForTime(t);
    if (i == -1 || times[i] == (long)0)
        return Double.NaN;
    else
        return values[i];
}

/** Return a TraceSample for this trace at the given
    time. If no such sample exists, returns null. */
public TraceSample sampleAt(long t)
{
    // Return null (no data) if there are no samples
    if (times[head] == (long) 0)
        return null;

    final int i = findIndexForTime(t);
    if (i == -1 || times[i] == (long)0)
        return null;
    else        
        return new TraceSample(this, i);
}

/** Return nearest neighbor, assuming binary search. Returns -1 to
    signal that t falls off-left. Will loop forever iff there are
    no samples. If the target time falls off-right, the index of the
    last element is returned. */
private int findIndexForTime(long t)
{
    int foo = nextIndex(head); // Start at first entry

    // Find the first non-zero index, reducing binarySize also
    int binarySize = 2700;
    // This loop does not stop if every slot is empty, so callers check times[head] first.
    while (sampleCounts[foo] == 0)
    {
        foo = nextIndex(foo);
        binarySize--;
    }

    // Perform a binary search starting at foo (the first valid)
    int h = binarySize - 1;
    int l = 0;

    int safety = 0;
    while (h >= l)
    {
        int test = (h + l)  >> 1;
        // Searching is done on logical offsets from the oldest sample, so wrapped ring storage
        // still reads in time order.
        long x = times[offsetIndex(foo, test)];
        if (x < t)
        {
            l = test + 1;
        }
        else if (x > t)
        {
            h = test - 1;
        }
        else
            return offsetIndex(foo, test);

        if (++safety > 2700)
        {
            Toolbox.log("limit exceeded in DUser.findPointerForTime() with " + t);
            break;
        }
    }

    // Return the last index, or -1 if we're now off-left.
    int answer = offsetIndex(foo, l - 1);
    if (times[answer] > t)
        answer = -1;

    return answer;
}

private int offsetIndex(int i, int delta)
{
    i += delta;
    // A single wrap is enough, since delta stays within one ring length.
    if (i < 0)
        i += 2700;
    else if (i >= 2700)
        i -= 2700;

    return i;
}

/** Return a list of TraceSample objects representing our
    samples, oldest first, or null if there are none. */
final ArrayList getSamples()
{
    if (times[head] == (long) 0)
        return null;

    final ArrayList answer = new ArrayList();

    // Find the first valid sample
    int i = nextIndex(head);
    while (times[i] == (long)0)
        i = nextIndex(i);

    // Iterate, returning at most 2700 results
    for (int nt = 0; nt < 2700; nt++)
    {
        answer.add(new TraceSample(this, i));

        // Stopping at head ends the list at the newest sample.
        if (i == head) break;

        i = nextIndex(i);
    }

    return answer;
}

} // class ParamTrace
