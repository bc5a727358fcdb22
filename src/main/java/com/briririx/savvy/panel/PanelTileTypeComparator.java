/*
 * Orders PanelTileType values by ascending sortOrder, so a type with order 2 comes before one with
 * 10; a first argument that is not a PanelTileType always compares as smaller.
 */
package com.briririx.savvy.panel;

import java.util.Comparator;

final class PanelTileTypeComparator implements Comparator {
	@Override
	public int compare(Object a, Object b) {
		if (!(a instanceof PanelTileType) ) return -1;
		if (!(b instanceof PanelTileType) ) return 1;
		PanelTileType t1 = (PanelTileType) a;
		PanelTileType t2 = (PanelTileType) b;
		if (t1.sortOrder > t2.sortOrder) return 1;
		if (t1.sortOrder < t2.sortOrder) return -1;
		return 0;
	}
}
