package com.briririx.savvy.model;

import java.util.Comparator;

/**
 * Orders ModelEntry objects by kW rating, ascending; casts throw for other types.
 */
public class ODE3ModelComparator implements Comparator {
	public int compareByPower(ModelEntry a, ModelEntry b) {
		return Double.compare(a.kw,b.kw);
	}

	public int compare(Object a, Object b) {
		return this.compareByPower((ModelEntry)a,(ModelEntry)b);
	}
};
