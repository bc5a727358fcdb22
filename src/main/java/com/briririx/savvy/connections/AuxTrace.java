package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EnumeratedType;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UnknownParameter;
import com.briririx.savvy.model.ValueEntry;
import com.briririx.savvy.model.BooleanType;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * An auxiliary trace on a trace panel.
 *
 * @see	TraceChart#series
 */
public class AuxTrace implements Listener {
	Parameter parameter = null;
	double posX, posY;
	boolean scaled = false;
	double gain = 1.0;
	double offset = 0;
	
	double[] auxValues = null;	// values of the aux axis
	double range = Double.NaN;
	/**
	 * All per-sample arrays share one ring of 4096 slots indexed by head; nextIndex and
	 * offsetIndex assume this size.
	 */
	long[] times = new long[4096];
	double[] samples = new double[4096];
	double[] minSamples = new double[4096];
	double[] maxSamples = new double[4096];
	/** 1 = single sample, 2 = averaged sample with min/max range. */
	private int[] kinds = new int[4096];
	private long nextSampleTime = System.currentTimeMillis();
	/** The index where the last point was added. */
	private int head = 0;
	/**
	 * Min and max start at the opposite extremes so the first value of each interval replaces
	 * both.
	 */
	private double lastValue = 0, sum = 0, minValue = Double.MAX_VALUE, maxValue = -Double.MAX_VALUE;
	private long lastTime = 0, timeSum = 0;
	private int count = 0;
	final TraceChart chart;

	/**
	 * Creates a new trace for a known parameter.
	 *
	 * @param	chart		the chart this trace belongs to
	 * @param	parameter	the value to drive the axis
	 * @param	x			the x position of this trace
	 * @param	y   		the y position of this trace
	 * @param	axisConfig	a configuration object that may hold the "auxmodel" entry
	 * @see		#parseConfig(String)
	 */
	AuxTrace(TraceChart chart,
					Parameter parameter, double x, double y, DObject axisConfig) {
		this.chart = chart;
		assert parameter != null;
		posX = x;
		posY = y;
		loadConfig(axisConfig);
		setParameter(parameter);
	}
	
	/**
	 * Creates a new trace for a parameter given by device address and index.
	 *
	 * @param	chart		the chart this trace belongs to
	 * @param	address		the address of the device
	 * @param	paramIndex	the parameter index
	 * @param	x			the x position of this trace
	 * @param	y   		the y position of this trace
	 * @param	axisConfig	a configuration object that may hold the "auxmodel" entry
	 * @see		#parseConfig(String)
	 */
	AuxTrace(TraceChart chart, DeviceAddress address,
					int paramIndex, double x, double y, DObject axisConfig) {
		this.chart = chart;
		posX = x;
		posY = y;
		loadConfig(axisConfig);
		UnknownParameter unknownParam = new UnknownParameter(address, paramIndex);
		Parameter knownParam = (Parameter) unknownParam.resolveTarget();
		if (knownParam == null)
			parameter = unknownParam;
		else
			setParameter(knownParam);
	}
	
	private void loadConfig(DObject axisConfig) {
		if (axisConfig != null) {
			String auxmodel = null;
			if (axisConfig.hasAttribute("auxmodel"))
				auxmodel = axisConfig.attribute("auxmodel");
			if (auxmodel != null)
				parseConfig(auxmodel);
			}		
	}
	
	private void setParameter(Parameter newParameter) {
		assert newParameter != null;

		parameter = newParameter;
		// Sampling before registering seeds the ring with the current value so a new trace does
		// not start empty.
		sample(true);
		/* Register as listener for the driving parameter. */
		parameter.addListener(this);
			/* Parameters of a function block also register with the block. */
		if (parameter.isFunctionBlock())
			parameter.group.addListener(this);
	}

	/**
	 * Binds this trace to the known parameter it refers to, if possible.
	 * This method does nothing if this user is already bound to a known
	 * parameter or if no parameter can be found to match this one.
	 *
	 * @return	<code>true</code> if the current bindings changed,
	 *			<code>false</code> otherwise
	 */
	public boolean resolve() {
		boolean result = false;
		if (isUnresolved()) {
			// Only reached when isUnresolved() is true, so the cast cannot fail.
			Parameter knownParam = (Parameter) ((UnknownParameter) parameter).resolveTarget();
			if (knownParam != null) {
				setParameter(knownParam);
				result = true;
				}
			}
		return result;
		}

/**
 * Unbinds this trace from its current known parameter.
 */
	public void unbind() {
		assert parameter != null;
		// The unknown placeholder keeps address and index so resolve() can later find the same
		// parameter again.
		UnknownParameter unknownPoint = new UnknownParameter(
								parameter.device.getAddress(), parameter.id);
		parameter.removeListener(this);
		if (parameter.isFunctionBlock())
			parameter.group.removeListener(this);
		parameter = unknownPoint;
		}
	
	public boolean isUnresolved() {
		return (parameter instanceof UnknownParameter);
		}

	final void unregister() {
		assert parameter != null;
		parameter.removeListener(this);
		if (parameter.isFunctionBlock())
			parameter.group.removeListener(this);
	}


	public double getRange() {
		if (Double.isNaN(range))
			return parameter.info.kind.getRange(parameter);
		return range;
		}

/**
 * Returns a short label describing this axis. It has a format that starts
 * with <code>A</code> and contains the address of the device and the
 * parameter index.
 *
 * @return	a short label describing the device and optional parameter
 */
	public String getLabel() {
		assert parameter != null;
		if (isUnresolved()) {
			UnknownParameter paramPoint = (UnknownParameter) parameter;
			return "A " + paramPoint.getAddress() + " P " + paramPoint.getIndex();
		} else {
			return "A " + parameter.device.getAddress().describe() +
								" P " + parameter.id;
			}
	}

	// Returns an opaque string that represents the settings of this trace.
	//
	// The character string returned is formatted as
	//
	//	A;<scaled>;<gain>;<offset>;<range>;(<aux value>;)*
	//
	// where <scaled> is "true" or "false", <gain>, <offset>
	// and  <range> are double values (Double.toString()).
	public String serialize() {
		StringBuffer axisId = new StringBuffer();
		axisId.append("A");
			// A => Aux
		axisId.append(";");
		axisId.append(scaled);
			// <true/false>
		axisId.append(";");
		axisId.append(gain);
			// <gain>
		axisId.append(";");
		axisId.append(offset);
			// <offset>
		axisId.append(";");
		axisId.append(range);
			// <range>
		axisId.append(";");

		// Calling getAuxValues rather than the field forces computed defaults to be serialized
		// when none were set.
		double[] auxValues = getAuxValues();
		for (int i = 0; i < auxValues.length; i++) {
			axisId.append(auxValues[i]);
				// <aux value>
			axisId.append(";");
			}

		return axisId.toString();
	}

	// Parses a configuration fragment and sets the aux values
	// accordingly. Two formats are accepted:
	//	A;<scaled>;<gain>;<offset>;<range>;(<aux value>;)*
	//	<scaled> <gain> <offset> <aux value>*
	// Note that the values of range maybe Double.NaN.
	private void parseConfig(String params) {
		if (params.contains(";")) {
			String[] ids = params.split(";");
			// Five fields are the fixed header; anything after index 4 is an aux value, so
			// "A;false;1.0;0.0;NaN;" gives zero aux values.
			if (ids.length >= 5) {
				if (ids[0].equals("A")) {
					scaled = "true".equals(ids[1]);

					// A malformed number here throws NumberFormatException out of the constructor,
					// unlike the space-separated form below.
					gain = Double.parseDouble(ids[2]);
					offset = Double.parseDouble(ids[3]);
					range = Double.parseDouble(ids[4]);
					// A set range replaces gain-based scaling, so gain is reset to 1.0 whenever
					// range is not NaN.
					if (!Double.isNaN(range))
						gain = 1.0;

					auxValues = new double[ids.length - 5];
					for (int i = 0; i < auxValues.length; i++)
						{
						auxValues[i] = Double.parseDouble(ids[i + 5]);
						}
				} else
					Toolbox.warn("unsupported aux model id " + ids[0]);
			} else
				Toolbox.warn("too few entries in auxmodel " + ids.length + " (" + params + ")");
		} else {
			// The space-separated form has no range field, so range keeps its NaN default.
			StringTokenizer ids = new StringTokenizer(params);
			int keywordCount = ids.countTokens();
			if (keywordCount >= 3) {
				scaled = "true".equals(ids.nextToken());
				try {
					gain = Double.parseDouble(ids.nextToken());
					offset = Double.parseDouble(ids.nextToken());

					keywordCount -= 3;
					auxValues = new double[keywordCount];
					for (int i = 0; i < auxValues.length; i++)
						auxValues[i] = Double.parseDouble(ids.nextToken());
				} catch (Exception ex) {
					Toolbox.logException(ex);
					}
			} else
				Toolbox.warn("too few entries in auxmodel " + keywordCount + " (" + params + ")");	
		}
	}

/**
 * Returns a string representation of this entry.
 *
 * @return	a string representation of this entry.
 */
	@Override
	public String toString() {
		assert parameter != null;
		return "DUser.Entry: " + parameter.toString() +
			" @ (" + posX + ", " + posY + ")";
	}

	public double[] getAuxValues() {
		if (auxValues == null)
			auxValues = computeAuxValues();
		return auxValues;
	}

	public void setAuxValues(double[] newValues) {
		// Arrays.equals treats two nulls as equal, so clearing already-null values does not mark
		// the chart dirty.
		if (!Arrays.equals(auxValues, newValues)) {
			chart.setDirty(true);
			auxValues = newValues;
			chart.refresh();
		}
	}

	public void setScaled(boolean isScaled) {
		if (scaled != isScaled) {
			scaled = isScaled;
			chart.setDirty(true);
			}
	}

	public void setGain(double newGain) {
		if (gain != newGain) {
			gain = newGain;
			chart.setDirty(true);
			}
	}

	public void setOffset(double newOffset) {
		if (offset != newOffset) {
			offset = newOffset;
			chart.setDirty(true);
			}
	}
	
	public void setRange(double newRange) {
		if (range != newRange) {
			range = newRange;
			chart.setDirty(true);
			}
	}

	private double[] computeAuxValues() {
		if (isUnresolved())
			return new double[] { 0.0 };
		else if (parameter.info.kind instanceof BooleanType)
			return new double[] { 0.0, 1.0 };
		else if (parameter.info.kind instanceof EnumeratedType) {
			ValueEntry[] values = parameter.getValueEntries();
			if (values == null)
				return new double[] { 0.0 };
			double[] answer = new double[values.length];
			for (int idx = 0; idx < answer.length; ++idx)
				answer[idx] = values[idx].getValue();
			return answer;
		} else {
			if (!Double.isNaN(range)) {
				// Nine ticks span minus range to plus range in eighths; range 4 gives -4, -3, ...
				// 4.
				double[] answer = new double[9];
				for (int idx = 0; idx < answer.length; ++idx)
					answer[idx] = (-range) + idx * 2 * range / 8;
				return answer;
			} else {
				// Without a range the nine ticks span the type's minimum to maximum; 0..80 gives
				// steps of 10.
				double min = parameter.info.kind.getMinimum(parameter);
				double span = parameter.info.kind.getMaximum(parameter) - min;
				double[] answer = new double[9];
				for (int idx = 0; idx < answer.length; ++idx)
					answer[idx] = min + idx * span / 8;
				return answer;
			}
		}
	}

	@Override
	public boolean handleEvent(DeviceEvent event) {
		switch(event.getType()) {
		// Event type 20 triggers a fresh sample; 7 triggers a check that the parameter's channel
		// still exists.
		case 20:
			sample(true);
			return true;
		case 7:
			// Drop this trace when the parameter's slot is gone from its context.
			if (parameter.device.getParameter(parameter.id) == null)
				chart.onAuxCleared(this);
			return true;
		default:
			return false;
		}
	}

	@Override
	public EventType2 getEventType() {
		return DeviceEvent.dispatcher;
	}

	// Returns an array of pointers to the 'times' and 'samples' arrays,
	// terminated by -1.
	int[] collectPointers(long startTime) {
		// The array is the ring size, and the last slot is reserved for the -1 terminator.
		int[] pointers = new int[4096];
		int runner = 0;
		pointers[runner] = findIndexForTime(startTime - chart.timing.span);
		// If the start slot was never written, or no slot was found, drawing starts from the
		// following slot.
		if (pointers[runner] == -1 || kinds[pointers[runner]] == 0)
			pointers[runner] = nextIndex(pointers[runner]);
		++runner;
		while (pointers[runner - 1] != head &&
				times[pointers[runner - 1]] <= startTime) {
			pointers[runner] = nextIndex(pointers[runner - 1]);
			++runner;
			}

		// Clamping keeps room for the terminator when the walk covers the whole ring.
		if (runner >= 4096)
			runner = 4096 - 1;

		pointers[runner] = -1;
		return pointers;
	}

	/**
	 * Creates a shape that represents this trace at the given point in time.
	 *
	 * @param	startTime	the time when the trace should start being drawn
	 * @param	pointers	an array of pointers to the samples and times arrays
	 * @return	a shape that represents the trace on the chart panel
	 */
	public Shape buildMeanPath(long startTime, int[] pointers) {
		int runner = 0;
		Path2D.Double shape = new Path2D.Double();
		// The visible span maps onto 900 units of width ending at x = 0, so older samples have
		// negative x.
		double scaleX = 900.0 / chart.timing.span;
		// Positive values draw upward, hence the negative factor; a full range is 300 units tall.
		double scaleY = -300 / getRange();
		if (pointers[runner] == -1)
			return shape;

		long diff = times[pointers[runner]] - startTime;
			// negative ms
		if (diff < -chart.timing.span)
			diff = -chart.timing.span;
		double x = scaleX * diff;
		double y = gain * (scaleY * samples[pointers[runner]]) - offset * 300;
		shape.moveTo(x, y);

		for (runner++; pointers[runner] != -1; runner++) {
			// Single samples draw as steps: horizontal at the old value, then vertical to the new
			// one.
			if (kinds[pointers[runner]] == 1) {
				x = scaleX * (times[pointers[runner]] - startTime);
				shape.lineTo(x, y);
				y = gain * (scaleY * samples[pointers[runner]]) - offset * 300;
				shape.lineTo(x, y);
			} else {
				x = scaleX * (times[pointers[runner]] - startTime);
				y = gain * (scaleY * samples[pointers[runner]]) - offset * 300;
				shape.lineTo(x, y);
				}
			}

		// The path is extended to x = 0 at the last value so the line reaches the present time.
		x = 0;
		y = gain * (scaleY * samples[pointers[runner - 1]]) - offset * 300;
		shape.lineTo(x, y);

		return shape;
		}

	/**
	 * Creates a shape that represents the range for this trace
	 * at the given point in time.
	 *
	 * @param	startTime	the time when the trace should start being drawn
	 * @param	pointers	an array of pointers to the samples and times arrays
	 * @return	a shape that represents the trace on the chart panel
	 */
	public Shape buildRangePath(long startTime, int[] pointers) {
		int runner = 0;
		Path2D.Double shape = new Path2D.Double();
		double scaleX = 900.0 / chart.timing.span;
		double scaleY = -300 / getRange();
		if (pointers[runner] == -1)
			return shape;

		long diff = times[pointers[runner]] - startTime;
			// negative ms
		if (diff < -chart.timing.span)
			diff = -chart.timing.span;
		double x = scaleX * diff;
		double y = gain * (scaleY * minSamples[pointers[runner]]) - offset * 300;
		shape.moveTo(x, y);

		for (runner++; pointers[runner] != -1; runner++) {
			if (kinds[pointers[runner]] == 1) {
				x = scaleX * (times[pointers[runner]] - startTime);
				shape.lineTo(x, y);
				y = gain * (scaleY * samples[pointers[runner]]) - offset * 300;
				shape.lineTo(x, y);
			} else {
				x = scaleX * (times[pointers[runner]] - startTime);
				y = gain * (scaleY * minSamples[pointers[runner]]) - offset * 300;
				shape.lineTo(x, y);
				}
			}

		// The walk back traces the upper edge (max values) in reverse, closing the band started
		// along the minimums.
		while (--runner >= 0) {
			if (kinds[pointers[runner]] == 1) {
				y = gain * (scaleY * samples[pointers[runner]]) - offset * 300;
				shape.lineTo(x, y);
				x = scaleX * (times[pointers[runner]] - startTime);
				shape.lineTo(x, y);
			} else {
				x = scaleX * (times[pointers[runner]] - startTime);
				y = gain * (scaleY * maxSamples[pointers[runner]]) - offset * 300;
				shape.lineTo(x, y);
				}
			}

		return shape;
		}

private int nextIndex(int index) {
	// Pre-increment happens before the modulo, so 4095 wraps to 0.
	return ++index % 4096;
}

public void sample(boolean inIncomingEvent) {
	assert parameter != null;
	double value = parameter.getValue();
	long sampleTime = System.currentTimeMillis();
	if (inIncomingEvent && !Double.isNaN(value)) {
		lastValue = value;
		lastTime  = sampleTime;
		++count;
		sum += value;
		timeSum += sampleTime;
		if (value > maxValue) maxValue = value;
		if (value < minValue) minValue = value;
	}
	if (sampleTime >= nextSampleTime) {
		if (count == 0) {
			// With no new values in the interval, a step is only stored when the held value
			// differs from the head slot.
			if (lastValue != samples[head]) {
				head = nextIndex(head);
				kinds[head] = 1;
				samples[head] = lastValue;
				times[head] = lastTime;
				minSamples[head] = lastValue;
				maxSamples[head] = lastValue;
			}
		} else if (count == 1) {
			head = nextIndex(head);
			kinds[head] = 1;
			// With one value, the sum and time sum are that value and its time.
			samples[head] = sum;
			times[head] = timeSum;
			minSamples[head] = sum;
			maxSamples[head] = sum;
		} else {
			head = nextIndex(head);
			// Several values are stored as their mean at their mean time, with min and max kept
			// for the range band.
			kinds[head] = 2;
			samples[head] = sum / count;
			times[head] = timeSum / count;
			minSamples[head] = minValue;
			maxSamples[head] = maxValue;
		}
		count = 0;
		sum = 0.0;
		timeSum = 0;
		minValue = Double.MAX_VALUE;
		maxValue = -Double.MAX_VALUE;
		// The next interval is measured from this sample, not from the planned time, so late calls
		// do not cause catch-up bursts.
		nextSampleTime = sampleTime + chart.timing.interval;
	}
}

/**
 * Finds the value of the the parameter at the given time.
 *
 * @param	time	the time in system milliseconds
 * @return	the value at the given time, or Double.NaN
 */
public double valueAt(long time) {
	// A zero time at head means nothing has been sampled yet.
	if (times[head] == 0) return Double.NaN;
	int ref = findIndexForTime(time);
	if (ref == -1 || times[ref] == 0)
		return Double.NaN;
	return samples[ref];
}


/** Returns the sample point that corresponds to the given point in time
 * on this axis, or null if there is none.
 *
 * @param	time	the time in system milliseconds.
 */
public TracePoint pointAt(long time) {
	if (times[head] == 0) return null;
	int ref = findIndexForTime(time);
	if (ref == -1 || times[ref] == 0)
		return null;
	else
		return new TracePoint(this, ref);
}

private int findIndexForTime(long time) {
	// first find the oldest filled slot:
	int nzIndex;
	int nz = 4096;
	int low = 0;
	int high;
	nzIndex = nextIndex(head);
	// Skipping unwritten slots after head finds the oldest sample; nz ends as the count of filled
	// slots.
	while (kinds[nzIndex] == 0 && nz > 0) {
		nz--;
		nzIndex = nextIndex(nzIndex);
		}
	high = nz - 1;

	int loops = 0;
	// Binary search over filled slots relative to the oldest one, valid because times rise around
	// the ring.
	while (low <= high) {
		int midPoint = (low + high) >> 1;
		long midTime = times[offsetIndex(nzIndex, midPoint)];

		if (midTime < time)
			low = midPoint + 1;
		else if (midTime > time)
			high = midPoint - 1;
		else
			/* This point in time, i.e. an exact hit */
			return offsetIndex(nzIndex, midPoint);

		/* limit runaway loops */
		loops++;
		if (loops > 4096) {
			Toolbox.warn("limit exceeded in DUser.findPointerForTime() with " + time);
			break;
			}
		}

	// With no exact hit, low - 1 is the last slot before the time; if it still lies later, the
	// next slot is used.
	int ref = offsetIndex(nzIndex, low - 1);
	if (times[ref] > time)
		ref = nextIndex(ref);
	return ref;
	}

/**
 * Wraps an offset of at most one ring length in either direction into 0..4095.
 */
private int offsetIndex(int index, int offset) {
	int i = index + offset;
	if (i < 0)
		i += 4096;
	else if (i >= 4096)
		i -= 4096;
	return i;
	}

/* Returns all TracePoints *currently* in the buffer, or null if there are none. */
final ArrayList getPoints() {
	ArrayList ans = null;
	if (times[head] != 0) {		// i.e. we have some samples
		ans = new ArrayList();
		int i;
		// Skips unwritten slots to reach the oldest sample, then collects up to head inclusive.
		for (i = nextIndex(head); times[i] == 0; i = nextIndex(i))
			{
		}
		for (int j = 0; j < 4096; ++j) {
			ans.add(new TracePoint(this, i));
			if (i == head) break;
			i = nextIndex(i);
		}
	}
	return ans;
}
}
