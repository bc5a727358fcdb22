/*
 * Orders Knot objects by ascending x only. Knots with equal x compare as equal, whatever their y.
 */
package com.briririx.savvy.ui;

import java.util.Comparator;

final class XComparator implements Comparator {
	public int compareX(Knot k1, Knot k2) {
		if (k1.x<k2.x) { return -1; }
		if (k1.x>k2.x) { return 1; }
		return 0;
	}
	public int compare(Object o1, Object o2) {
		return compareX((Knot) o1,(Knot) o2);
	}
}
