package com.briririx.savvy.connections;

import java.util.Comparator;

/**
 * A comparator for comparing TraceSamples using their 'time' 
 * field as key.
 */
final class TimestampComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		// Compares explicitly rather than subtracting, so the long difference cannot overflow or
		// be truncated to int.
		long time1 = ((TraceSample)o1).time;
		long time2 = ((TraceSample)o2).time;
		if (time1 < time2)
			return -1;
		else if (time2 < time1)
			return 1;
		else
			return 0;
	}
}
