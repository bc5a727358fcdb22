/*
 * Sorts SelectionEntry objects left to right by the x of the bounds each one computes with the
 * stored RenderContext, and equal x values compare as equal. Both entries need non-null bounds,
 * and getBounds returns null for items other than function blocks, parameters and notes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.RenderContext;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/*
 * Orders selection entries by the x position of their bounds on the page.
 * 
 */
 

class XComparator implements Comparator {

    final private RenderContext origin; 

    XComparator(RenderContext origin) {
        this.origin = origin;
    }


    public int compareX(SelectionEntry one, SelectionEntry two) {
        Rectangle2D b1 = one.getBounds(this.origin);
        Rectangle2D b2 = two.getBounds(this.origin);
        return Double.compare(b1.getX(), b2.getX());
    }
		
		
    public int compare(Object o1, Object o2) {
        return compareX((SelectionEntry)o1, (SelectionEntry)o2);
    }

}
