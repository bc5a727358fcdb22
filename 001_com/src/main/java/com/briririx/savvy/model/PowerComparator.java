package com.briririx.savvy.model;

import java.util.Comparator;

/**
 * Orders RatedDrive objects by kW rating, ascending; casts throw for other types.
 */
public class PowerComparator implements Comparator {
	public int compareByPower(RatedDrive a, RatedDrive b) {
		return Double.compare(a.kw,b.kw);
	}

	public int compare(Object a, Object b) {
		return this.compareByPower((RatedDrive)a,(RatedDrive)b);
	}
};
